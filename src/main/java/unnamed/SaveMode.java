package unnamed;

/** How a form's data is kept on the device; SAVE_DATA_ON_ACTUAL_STATE is the plain (unencrypted) XML. */
public enum SaveMode { SAVE_DATA_ON_ACTUAL_STATE }

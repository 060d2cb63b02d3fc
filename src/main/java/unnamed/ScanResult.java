/*
 * Data model for one scanned result, a top-level parcelable record with nested parcelable parts.
 * The top level holds a code, name, label, version, corner points, raw bytes and a flag, plus
 * optional references to the nested types declared inside it. Each class has an empty constructor
 * and a constructor taking every field, and exposes a CREATOR of its own creator type.
 * writeToParcel writes each field through ParcelWriter between begin and end, tagging each with a
 * field number that starts at 2.
 */
package unnamed;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

public class ScanResult extends BaseParcelable {
 public static final Parcelable.Creator<ScanResult> CREATOR
   = new ScanResultCreator();

 public int code;

 public String name;

 public String label;

 public int version;

 /**
  * Corner points of the scanned area, written as a typed array under field number 6.
  */
 public Point[] corners;

 public Detail details;

 public Item location;

 public Attribute extras;

 public Tally meta;

 public NameValue source;

 public GeoPoint owner;

 /**
  * The field names here do not follow their types: contact holds a Schedule, schedule holds a
  * Section and summary holds a ContactDetails. Code that reads them must go by type.
  */
 public Schedule contact;

 public Section schedule;

 public ContactDetails summary;

 public byte[] data;

 public boolean flagged;

 public ScanResult() {
 }

 /**
  * Every field is assigned. Arrays and nested objects are stored as passed, so the caller and this
  * record share the same instances.
  */
 public ScanResult(int code, String name, String label, int version, Point[] corners, Detail details, Item location, Attribute extras, Tally meta, NameValue source,
     GeoPoint owner, Schedule contact, Section schedule, ContactDetails summary, byte[] data, boolean flagged) {
   this.code = code;
   this.name = name;
   this.data = data;
   this.label = label;
   this.version = version;
   this.corners = corners;
   this.flagged = flagged;
   this.details = details;
   this.location = location;
   this.extras = extras;
   this.meta = meta;
   this.source = source;
   this.owner = owner;
   this.contact = contact;
   this.schedule = schedule;
   this.summary = summary;
 }

 /**
  * Writes 16 fields numbered 2 to 17 in declaration order, from code through flagged. The start
  * value from begin is handed to end, so every field write must sit between those two calls. The
  * numbers are part of the written layout, so renumbering or reordering a field changes what ends
  * up in the parcel.
  */
 public void writeToParcel(Parcel parcel, int flags) {
   int start = ParcelWriter.begin(parcel);
   ParcelWriter.writeInt(parcel, 2, this.code);
   ParcelWriter.writeString(parcel, 3, this.name, false);
   ParcelWriter.writeString(parcel, 4, this.label, false);
   ParcelWriter.writeInt(parcel, 5, this.version);
   // Nested objects and arrays are written through their own Parcelable support, using the same
   // flags this method received.
   ParcelWriter.writeTypedArray(parcel, 6, this.corners, flags, false);
   ParcelWriter.writeParcelable(parcel, 7, this.details, flags, false);
   ParcelWriter.writeParcelable(parcel, 8, this.location, flags, false);
   ParcelWriter.writeParcelable(parcel, 9, this.extras, flags, false);
   ParcelWriter.writeParcelable(parcel, 10, this.meta, flags, false);
   ParcelWriter.writeParcelable(parcel, 11, this.source, flags, false);
   ParcelWriter.writeParcelable(parcel, 12, this.owner, flags, false);
   ParcelWriter.writeParcelable(parcel, 13, this.contact, flags, false);
   ParcelWriter.writeParcelable(parcel, 14, this.schedule, flags, false);
   ParcelWriter.writeParcelable(parcel, 15, this.summary, flags, false);
   // Raw bytes go out as field 16, followed by the boolean flag as the last field.
   ParcelWriter.writeByteArray(parcel, 16, this.data, false);
   ParcelWriter.writeBoolean(parcel, 17, this.flagged);
   ParcelWriter.end(parcel, start);
 }

 /**
  * Name parts of a person. The constructor takes given name, family name, prefix, suffix,
  * nickname, alias and honorific, which is not the order the fields are declared.
  */
 public static class PersonName extends BaseParcelable {
  public static final Parcelable.Creator<PersonName> CREATOR
    = new PersonNameCreator();

  public String alias;
  public String familyName;
  public String givenName;
  public String honorific;
  public String nameSuffix;
  public String nickname;
  public String prefix;

  public PersonName() {
  }

  public PersonName(String givenName, String familyName, String prefix, String nameSuffix, String nickname, String alias, String honorific) {
   this.givenName = givenName;
   this.familyName = familyName;
   this.prefix = prefix;
   this.nameSuffix = nameSuffix;
   this.nickname = nickname;
   this.alias = alias;
   this.honorific = honorific;
  }

  /**
   * Writes the seven strings as fields 2 to 8, following the constructor's parameter order rather
   * than the field declaration order.
   */
  public void writeToParcel(Parcel parcel, int flags) {
   int start = ParcelWriter.begin(parcel);
   ParcelWriter.writeString(parcel, 2, this.givenName, false);
   ParcelWriter.writeString(parcel, 3, this.familyName, false);
   ParcelWriter.writeString(parcel, 4, this.prefix, false);
   ParcelWriter.writeString(parcel, 5, this.nameSuffix, false);
   ParcelWriter.writeString(parcel, 6, this.nickname, false);
   ParcelWriter.writeString(parcel, 7, this.alias, false);
   ParcelWriter.writeString(parcel, 8, this.honorific, false);
   ParcelWriter.end(parcel, start);
  }
 }

 /**
  * Ranked text block holding an int rank and three strings. Section uses it as an element of its
  * lines array.
  */
 public static class Detail extends BaseParcelable {
  public static final Parcelable.Creator<Detail> CREATOR
    = new DetailCreator();

  public int rank;

  public String detailTitle;

  public String body;

  public String footer;

  public Detail() {
  }

  public Detail(int rank, String detailTitle, String body, String footer) {
   this.rank = rank;
   this.detailTitle = detailTitle;
   this.body = body;
   this.footer = footer;
  }

  /**
   * The rank goes first as field 2, followed by title, body and footer as fields 3 to 5.
   */
  public void writeToParcel(Parcel parcel, int flags) {
   int start = ParcelWriter.begin(parcel);
   ParcelWriter.writeInt(parcel, 2, this.rank);
   ParcelWriter.writeString(parcel, 3, this.detailTitle, false);
   ParcelWriter.writeString(parcel, 4, this.body, false);
   ParcelWriter.writeString(parcel, 5, this.footer, false);
   ParcelWriter.end(parcel, start);
  }
 }

 /**
  * A position paired with a text. Section keeps arrays of these, and ScanResult holds one as
  * location.
  */
 public static class Item extends BaseParcelable {
  public static final Parcelable.Creator<Item> CREATOR
    = new ItemCreator();

  public int position;

  public String text;

  public Item() {
  }

  public Item(int position, String text) {
   this.position = position;
   this.text = text;
  }

  public void writeToParcel(Parcel parcel, int flags) {
   int start = ParcelWriter.begin(parcel);
   ParcelWriter.writeInt(parcel, 2, this.position);
   ParcelWriter.writeString(parcel, 3, this.text, false);
   ParcelWriter.end(parcel, start);
  }
 }

 /**
  * A single key and value pair of strings, written as fields 2 and 3.
  */
 public static class Attribute extends BaseParcelable {
  public static final Parcelable.Creator<Attribute> CREATOR
    = new AttributeCreator();

  public String attributeKey;

  public String attributeValue;

  public Attribute() {
  }

  public Attribute(String attributeKey, String attributeValue) {
   this.attributeKey = attributeKey;
   this.attributeValue = attributeValue;
  }

  public void writeToParcel(Parcel parcel, int flags) {
   int start = ParcelWriter.begin(parcel);
   ParcelWriter.writeString(parcel, 2, this.attributeKey, false);
   ParcelWriter.writeString(parcel, 3, this.attributeValue, false);
   ParcelWriter.end(parcel, start);
  }
 }

 /**
  * Keyed count with a label. The constructor and the parcel both order key, label, count, so the
  * int count is field 4.
  */
 public static class Tally extends BaseParcelable {
  public static final Parcelable.Creator<Tally> CREATOR
    = new TallyCreator();

  public int count;

  public String key;

  public String tallyLabel;

  public Tally() {
  }

  public Tally(String key, String tallyLabel, int count) {
   this.key = key;
   this.tallyLabel = tallyLabel;
   this.count = count;
  }

  public void writeToParcel(Parcel parcel, int flags) {
   int start = ParcelWriter.begin(parcel);
   ParcelWriter.writeString(parcel, 2, this.key, false);
   ParcelWriter.writeString(parcel, 3, this.tallyLabel, false);
   ParcelWriter.writeInt(parcel, 4, this.count);
   ParcelWriter.end(parcel, start);
  }
 }

 /**
  * A plain name and value pair of strings, written as fields 2 and 3.
  */
 public static class NameValue extends BaseParcelable {
  public static final Parcelable.Creator<NameValue> CREATOR
    = new NameValueCreator();

  public String name;

  public String value;

  public NameValue() {
  }

  public NameValue(String name, String value) {
   this.name = name;
   this.value = value;
  }

  public void writeToParcel(Parcel parcel, int flags) {
   int start = ParcelWriter.begin(parcel);
   ParcelWriter.writeString(parcel, 2, this.name, false);
   ParcelWriter.writeString(parcel, 3, this.value, false);
   ParcelWriter.end(parcel, start);
  }
 }

 /**
  * Latitude and longitude stored as doubles, written as fields 2 and 3 in that order.
  */
 public static class GeoPoint extends BaseParcelable {
  public static final Parcelable.Creator<GeoPoint> CREATOR
    = new GeoPointCreator();

  public double latitude;

  public double longitude;

  public GeoPoint() {
  }

  public GeoPoint(double latitude, double longitude) {
   this.latitude = latitude;
   this.longitude = longitude;
  }

  public void writeToParcel(Parcel parcel, int flags) {
   int start = ParcelWriter.begin(parcel);
   ParcelWriter.writeDouble(parcel, 2, this.latitude);
   ParcelWriter.writeDouble(parcel, 3, this.longitude);
   ParcelWriter.end(parcel, start);
  }
 }

 /**
  * Time window with start and end hour and minute, weekday, day of month, an active flag and a
  * label. Schedule uses two of these, one for its start and one for its end.
  */
 public static class TimeSlot extends BaseParcelable {
  public static final Parcelable.Creator<TimeSlot> CREATOR
    = new TimeSlotCreator();

  public boolean active;

  public int dayOfMonth;

  public int endHour;

  public int endMinute;

  public String slotLabel;

  public int startHour;

  public int startMinute;

  public int weekday;

  public TimeSlot() {
  }

  public TimeSlot(int startHour, int startMinute, int endHour, int endMinute, int weekday, int dayOfMonth, boolean active, String slotLabel) {
   this.startHour = startHour;
   this.startMinute = startMinute;
   this.endHour = endHour;
   this.endMinute = endMinute;
   this.weekday = weekday;
   this.dayOfMonth = dayOfMonth;
   this.active = active;
   this.slotLabel = slotLabel;
  }

  /**
   * Writes eight fields numbered 2 to 9 in constructor order: the six ints first, then the active
   * flag as 8 and the label as 9.
   */
  public void writeToParcel(Parcel parcel, int flags) {
   int start = ParcelWriter.begin(parcel);
   ParcelWriter.writeInt(parcel, 2, this.startHour);
   ParcelWriter.writeInt(parcel, 3, this.startMinute);
   ParcelWriter.writeInt(parcel, 4, this.endHour);
   ParcelWriter.writeInt(parcel, 5, this.endMinute);
   ParcelWriter.writeInt(parcel, 6, this.weekday);
   ParcelWriter.writeInt(parcel, 7, this.dayOfMonth);
   ParcelWriter.writeBoolean(parcel, 8, this.active);
   ParcelWriter.writeString(parcel, 9, this.slotLabel, false);
   ParcelWriter.end(parcel, start);
  }
 }

 /**
  * Named schedule with text fields and a start and end TimeSlot.
  */
 public static class Schedule extends BaseParcelable {
  public static final Parcelable.Creator<Schedule> CREATOR
    = new ScheduleCreator();

  public String description;

  public TimeSlot endSlot;

  public String note;

  public String scheduleName;

  public TimeSlot startSlot;

  public String status;

  public String typeCode;

  public Schedule() {
  }

  public Schedule(String typeCode, String scheduleName, String description, String note, String status, TimeSlot startSlot, TimeSlot endSlot) {
   this.typeCode = typeCode;
   this.scheduleName = scheduleName;
   this.description = description;
   this.note = note;
   this.status = status;
   this.startSlot = startSlot;
   this.endSlot = endSlot;
  }

  /**
   * The five strings come first as fields 2 to 6. The two TimeSlot objects are then nested as
   * parcelables 7 and 8, each written by its own writeToParcel.
   */
  public void writeToParcel(Parcel parcel, int flags) {
   int start = ParcelWriter.begin(parcel);
   ParcelWriter.writeString(parcel, 2, this.typeCode, false);
   ParcelWriter.writeString(parcel, 3, this.scheduleName, false);
   ParcelWriter.writeString(parcel, 4, this.description, false);
   ParcelWriter.writeString(parcel, 5, this.note, false);
   ParcelWriter.writeString(parcel, 6, this.status, false);
   ParcelWriter.writeParcelable(parcel, 7, this.startSlot, flags, false);
   ParcelWriter.writeParcelable(parcel, 8, this.endSlot, flags, false);
   ParcelWriter.end(parcel, start);
  }
 }

 /**
  * Contact record made up entirely of strings: name parts, a two-line street address, city, state,
  * postal code, country, phone, email and website.
  */
 public static class ContactDetails extends BaseParcelable {
  public static final Parcelable.Creator<ContactDetails> CREATOR
    = new ContactDetailsCreator();

  public String city;

  public String country;

  public String email;

  public String firstName;

  public String lastName;

  public String middleName;

  public String phone;

  public String postalCode;

  public String state;

  public String street;

  public String street2;

  public String suffix;

  public String title;

  public String website;

  public ContactDetails() {
  }

  public ContactDetails(String title, String firstName, String middleName, String lastName, String suffix, String street, String street2, String city, String state, String postalCode, String country, String phone, String email, String website) {
   this.title = title;
   this.firstName = firstName;
   this.middleName = middleName;
   this.lastName = lastName;
   this.suffix = suffix;
   this.street = street;
   this.street2 = street2;
   this.city = city;
   this.state = state;
   this.postalCode = postalCode;
   this.country = country;
   this.phone = phone;
   this.email = email;
   this.website = website;
  }

  /**
   * Writes the 14 strings as fields 2 to 15, following the constructor's parameter order.
   */
  public void writeToParcel(Parcel parcel, int flags) {
   int start = ParcelWriter.begin(parcel);
   ParcelWriter.writeString(parcel, 2, this.title, false);
   ParcelWriter.writeString(parcel, 3, this.firstName, false);
   ParcelWriter.writeString(parcel, 4, this.middleName, false);
   ParcelWriter.writeString(parcel, 5, this.lastName, false);
   ParcelWriter.writeString(parcel, 6, this.suffix, false);
   ParcelWriter.writeString(parcel, 7, this.street, false);
   ParcelWriter.writeString(parcel, 8, this.street2, false);
   ParcelWriter.writeString(parcel, 9, this.city, false);
   ParcelWriter.writeString(parcel, 10, this.state, false);
   ParcelWriter.writeString(parcel, 11, this.postalCode, false);
   ParcelWriter.writeString(parcel, 12, this.country, false);
   ParcelWriter.writeString(parcel, 13, this.phone, false);
   ParcelWriter.writeString(parcel, 14, this.email, false);
   ParcelWriter.writeString(parcel, 15, this.website, false);
   ParcelWriter.end(parcel, start);
  }
 }

 /**
  * Index paired with a list of choice strings.
  */
 public static class Choice extends BaseParcelable {
  public static final Parcelable.Creator<Choice> CREATOR
    = new ChoiceCreator();

  public String[] choices;

  public int index;

  public Choice() {
  }

  public Choice(int index, String[] choices) {
   this.index = index;
   this.choices = choices;
  }

  /**
   * The index is field 2 and the whole string array is field 3.
   */
  public void writeToParcel(Parcel parcel, int flags) {
   int start = ParcelWriter.begin(parcel);
   ParcelWriter.writeInt(parcel, 2, this.index);
   ParcelWriter.writeStringArray(parcel, 3, this.choices, false);
   ParcelWriter.end(parcel, start);
  }
 }

 /**
  * Section grouping a PersonName header, a title and subtitle, arrays of Item, Detail and Choice,
  * and string tags.
  */
 public static class Section extends BaseParcelable {
  public static final Parcelable.Creator<Section> CREATOR
    = new SectionCreator();

  public PersonName header;

  public Item[] items;

  public Detail[] lines;

  public Choice[] options;

  public String sectionTitle;

  public String subtitle;

  public String[] tags;

  public Section() {
  }

  public Section(PersonName header, String sectionTitle, String subtitle, Item[] items, Detail[] lines, String[] tags, Choice[] options) {
   this.header = header;
   this.sectionTitle = sectionTitle;
   this.subtitle = subtitle;
   this.items = items;
   this.lines = lines;
   this.tags = tags;
   this.options = options;
  }

  /**
   * Writes seven fields numbered 2 to 8. The header is a nested parcelable, the three object
   * arrays are typed arrays, and the tags are a string array placed between lines and options.
   */
  public void writeToParcel(Parcel parcel, int flags) {
   int start = ParcelWriter.begin(parcel);
   ParcelWriter.writeParcelable(parcel, 2, this.header, flags, false);
   ParcelWriter.writeString(parcel, 3, this.sectionTitle, false);
   ParcelWriter.writeString(parcel, 4, this.subtitle, false);
   ParcelWriter.writeTypedArray(parcel, 5, this.items, flags, false);
   ParcelWriter.writeTypedArray(parcel, 6, this.lines, flags, false);
   ParcelWriter.writeStringArray(parcel, 7, this.tags, false);
   ParcelWriter.writeTypedArray(parcel, 8, this.options, flags, false);
   ParcelWriter.end(parcel, start);
  }
 }
}

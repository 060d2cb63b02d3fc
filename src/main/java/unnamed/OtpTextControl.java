/*
 * Renders one form field in one of two shapes, chosen in createControls by the show-select code.
 * "M" or "E" builds a mobile-or-email input with send, verify and clear buttons for one-time-code
 * checks; any other code builds a styled text field with optional picker, speech and multilingual
 * behaviour. Button clicks call requestOtp, resendOtp or verifyOtp, and each network outcome
 * reaches the matching handle method through a static dispatch helper, which updates otpResult,
 * otpVerified and button visibility. hasValidationError accepts the OTP shape only once otpResult
 * holds the "OTP" key that a successful verify adds.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fentalix.ATTENDANCE.R;
import com.fentalix.datadesignstudio.InputActivity;
import com.fentalix.datadesignstudio.MainActivity;
import com.fentalix.java_beans.ControlBean;
import com.fentalix.java_beans.ControlBeanEvent;
import com.fentalix.java_beans.FormControlForValidation;
import com.fentalix.java_beans.ProjectBean;
import com.fentalix.java_beans.ValidationBean;
import com.fentalix.speechtotext.SpeechToTextRecognizer;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONObject;

/**
 * Views are built in createControls, not in the no-argument createControl; the other methods
 * assume it has already run, because they look up the EditText that createControls gave the
 * control id.
 */
public class OtpTextControl extends ControlBean
{
	/**
	 * Pattern: two-digit day, three-letter month, four-digit year, then 24-hour time. Locale.US
	 * keeps the month abbreviations in English whatever the device language.
	 */
	public static final transient SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.US);

	/**
	 * Used through getDateFormat by the DATETIME picker. The pattern gives 2 + 1 + 3 + 1 + 4 = 11
	 * characters, which matches the length filter of 11 set on the picker-driven fields.
	 */
	public static final transient SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);

	public transient Context context;

	/**
	 * Taken when the control object is created and never updated. The MONTH, TIME and YEAR pickers
	 * therefore open on the month, time or year current at creation, not at the moment of the
	 * click.
	 */
	public final Calendar calendar = Calendar.getInstance();

	public transient ConstraintLayout otpLayout;

	public transient LinearLayout editLayout;
	public transient LinearLayout containerLayout;
	public transient Group otpGroup;
	public transient EditText mobileEmailInput;
	public transient EditText otpInput;
	public transient ImageButton clearOtpButton;
	public transient Button sendOtpButton;
	/**
	 * Holds the last response map accepted as successful from request, resend or verify, keyed by
	 * names such as STATUS, REF_NO, MESSAGE and, after verification, OTP. It is not transient,
	 * unlike the view fields, so it stays part of the bean's serialized state.
	 */
	public Map<String, String> otpResult = new HashMap<String, String>();
	public transient ImageButton verifyOtpButton;
	/**
	 * Set true by handleOtpVerify on success, or by the send click when the verify button is gone
	 * and the input is disabled. The clear click reads it to decide whether to unlock and empty
	 * the input.
	 */
	public transient boolean otpVerified;

	/**
	 * Maps a language id to the text in that language. It is filled from query results or replaced
	 * with an empty map for multilingual fields, and toXml turns each entry into one LANGUAGE
	 * child element.
	 */
	public transient Map<Integer, String> languageTexts;
	public transient TextToSpeech textToSpeech;

	/**
	 * Characters from the special-character set that typing may still insert. The extra settings
	 * seed it, and the DATETIME, MONTH, TIME, YEAR and DECIMAL branches append "-", ":" or ".".
	 */
	public transient String allowedChars = "";
	/**
	 * Updated by getControlValue on the plain-text path, so it holds the text seen at the last
	 * read.
	 */
	public transient String lastValue = "";
	public transient LoadingDialog loadingDialog;
	public transient String sessionToken;
	/**
	 * Default caption of the send button; the OTP_BUTTON_CAPTION extra setting replaces it when
	 * that setting is non-empty.
	 */
	public transient String otpButtonCaption = "SEND OTP";

	public transient TextInputLayout textInputLayout;

	public transient EditText floatingEditText;

	public int formId;
	public ArrayList<ControlBeanEvent> eventList;

	// Cuts the input at the first special character that is not explicitly allowed
	public InputFilter charFilter = new InputFilter()
	{
		// The filter checks only the inserted range start..end. Returning the prefix before the
		// first disallowed character drops that character and everything after it; returning null
		// keeps the input unchanged. For example, if '@' is in the special set but not in
		// allowedChars, pasting "ab@cd" inserts only "ab".
		public CharSequence filter(CharSequence src, int start, int end, Spanned dest, int dstart, int dend)
		{
			for (int index = start; index < end; index++)
			{
				// allowedChars is read on each keystroke, not captured when the filter is
				// attached. Characters appended later, such as "-" for DATETIME, therefore take
				// effect on fields that already use this filter.
				String specialChars = ControlBean.getSpecialCharacter();
				char check = src.charAt(index);
				if (specialChars.indexOf(check) >= 0 && allowedChars.indexOf(check) < 0)
				{
					return src.subSequence(start, index);
				}
			}
			return null;
		}
	};

	/**
	 * In the OTP shape the id-bearing view is mobileEmailInput, because createControls gives it
	 * the control id; in the plain shape it is the text field inside editLayout.
	 */
	public void setDisplayText(String displayText)
	{
		if (this.getShowSelect().equalsIgnoreCase("M") || this.getShowSelect().equalsIgnoreCase("E"))
		{
			EditText editText = (EditText) otpLayout.findViewById(getControlId());
			editText.setText(displayText);

		}
		else
		{
			EditText editText = (EditText) editLayout.findViewById(getControlId());
			editText.setText(displayText);
		}
	}

	public void setLastValue(String lastValue)
	{
		this.lastValue = lastValue;
	}

	public String getLastValue()
	{
		return lastValue;
	}

	/**
	 * Reads the current value the same way getControlValue does and passes it through the shared
	 * TextProcessor encoder before toXml embeds it in an attribute.
	 */
	public String getEncodedValue()
	{
		String value = this.getControlValue();
		return TextProcessor.getInstance().encode(value);
	}

	/**
	 * Returns no view; this class builds and attaches its views through createControls.
	 */
	@Override
	public View createControl(Context context)
	{
		return null;
	}

	@Override
	public void createControls(MainActivity context, ControlBean controlBean, ViewGroup v, int controlCount)
	{
		// Event list, form id and context are kept on the instance because later callbacks, such
		// as the date picker's formula check and the network headers, need them after this method
		// has returned.
		this.eventList = context.controlEvents;
		formId = context.currentForm.getFormId();
		String projectId = MainActivity.currentProject.getProjectId();
		this.context = context;

		// Runs before any data-type branch appends to allowedChars, so the extra-setting value is
		// the base and the "-", ":" and "." additions are added on top of it.
		loadAllowedChars();

		// Both branches key on the bean passed in; getControlValue, setDisplayText and
		// hasValidationError later make the same choice through this instance's own getShowSelect,
		// so the two must agree.
		if (controlBean.getShowSelect().equalsIgnoreCase("M") || controlBean.getShowSelect().equalsIgnoreCase("E"))
		{
			otpLayout = (ConstraintLayout) LayoutInflater.from(context).inflate(R.layout.layout_mobile_email_and_otp, null);
			sendOtpButton = otpLayout.findViewById(R.id.gtOtp);
			String sendOtpButtonText = ExtraSettingParser.getValue(getExtraSetting(), "OTP_BUTTON_CAPTION");
			if (!sendOtpButtonText.equalsIgnoreCase(""))
			{
				otpButtonCaption = sendOtpButtonText;
			}
			sendOtpButton.setText(otpButtonCaption);
			clearOtpButton = otpLayout.findViewById(R.id.clearOtp);
			verifyOtpButton = otpLayout.findViewById(R.id.otpVal);
			otpInput = otpLayout.findViewById(R.id.otpTxt);
			otpGroup = otpLayout.findViewById(R.id.group);
			TextView controlCaption = otpLayout.findViewById(R.id.ctrl_caption);
			mobileEmailInput = otpLayout.findViewById(R.id.mobile_email_control);

			if (controlBean.getShowSelect().equalsIgnoreCase("E"))
			{
				mobileEmailInput.setHint("Enter Valid Email");

				mobileEmailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			}
			else
			{
				mobileEmailInput.setHint("Enter Valid Mobile");
				mobileEmailInput.setInputType(InputType.TYPE_CLASS_PHONE);

			}

			// The input gets the control id so that setDisplayText and hasValidationError can find
			// it inside otpLayout with findViewById(getControlId()).
			mobileEmailInput.setId(this.getControlId());
			controlCaption.setText(controlBean.getControlCaption());
			AppPreferenceStore appPreferenceStore = new AppPreferenceStore(this.context);
			String serverLogin = appPreferenceStore.getServerUserId();
			String identifierHashCode = appPreferenceStore.getRegToken();

			appPreferenceStore.getRole(projectId);
			sendOtpButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// When the verify button is gone and the input is locked, the control counts
					// as verified before the send logic below runs, so a later clear click will
					// keep the input locked.
					if (getVerifyOtpButton(OtpTextControl.this).getVisibility() == View.GONE && !getMobileEmailInput(OtpTextControl.this).isEnabled())
					{
						setOtpVerified(OtpTextControl.this, true);
					}
					// A STATUS of "1" means an earlier request or resend succeeded and left a
					// reference number, so this click asks for a resend under that REF_NO instead
					// of starting a new request. The clear button empties otpResult, which is what
					// brings the flow back to the request branch.
					if (getOtpResult(OtpTextControl.this) != null && getOtpResult(OtpTextControl.this).containsKey("STATUS") && ((String) getOtpResult(OtpTextControl.this).get("STATUS")).equals("1"))
					{
						resendOtpFrom(OtpTextControl.this, (String) getOtpResult(OtpTextControl.this).get("REF_NO"), serverLogin, identifierHashCode);
					}
					else
					{
						// The input is locked before the request goes out; handleOtpRequest
						// unlocks it again on an error or a non-"1" status, so a failed request
						// leaves the number editable.
						if (validateInput(OtpTextControl.this, getMobileEmailInput(OtpTextControl.this)))
						{
							getMobileEmailInput(OtpTextControl.this).setEnabled(false);
							requestOtp("" + OtpTextControl.this.getControlId(), OtpTextControl.this.getShowSelect(), getMobileEmailInput(OtpTextControl.this).getText().toString(), serverLogin, identifierHashCode);
						}
					}
				}
			});
			clearOtpButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Emptying otpResult also removes any "OTP" key, so after a clear
					// hasValidationError reports the field as unverified again even when
					// otpVerified stays true.
					getOtpResult(OtpTextControl.this).clear();
					if (!isOtpVerified(OtpTextControl.this))
					{
						getMobileEmailInput(OtpTextControl.this).setEnabled(true);
						getMobileEmailInput(OtpTextControl.this).setText("");
					}
					getOtpGroup(OtpTextControl.this).setVisibility(View.GONE);
					getSendOtpButton(OtpTextControl.this).setVisibility(View.VISIBLE);
					getClearOtpButton(OtpTextControl.this).setVisibility(View.GONE);
					getOtpInput(OtpTextControl.this).setText("");
					Toast.makeText(context, "Clear Otp", Toast.LENGTH_SHORT).show();
				}
			});
			verifyOtpButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{

					// The checks run in order: empty, then shorter than six characters, then the
					// call. Any length of six or more passes this check.
					if (getOtpInput(OtpTextControl.this).getText().toString().equals(""))
					{
						getOtpInput(OtpTextControl.this).setError(context.getResources().getString(R.string.otp_not_provided_error_msg));
					}
					else if (getOtpInput(OtpTextControl.this).getText().length() < 6)
					{
						getOtpInput(OtpTextControl.this).setError("OTP Should be 6 character");
					}
					else
					{
						// A verify is sent only when an earlier request or resend stored REF_NO;
						// without one the click does nothing.
						if (getOtpResult(OtpTextControl.this).containsKey("REF_NO"))
						{
							callVerifyOtp(OtpTextControl.this, (String) getOtpResult(OtpTextControl.this).get("REF_NO"), getOtpInput(OtpTextControl.this).getText().toString(), serverLogin, identifierHashCode);
						}

					}
				}
			});
			try
			{
				// The "layout" + id tag lets other code find this control's root view by tag.
				otpLayout.setTag("layout" + controlBean.getControlId());
				v.addView(otpLayout);
				context.controlsById.append(controlBean.getControlId(), controlBean);
			}catch (Exception e)
			{
				ErrorLogger.log(e);
			}
		}
		else
		{
			containerLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_edit_textview, null);
			editLayout = containerLayout;
			containerLayout.setTag("layout" + controlBean.getControlId());
			View dummyLine = containerLayout.findViewById(R.id.horizontal_line_view);

			// The caption view is chosen from the grid orientation of the control at controlCount
			// - 1, so controlCount is treated as a one-based position in context.controls.
			TextView lblCaption = MainActivity.showCaptionView(containerLayout, context.controls.get(controlCount - 1).getGridOrientation());
			LinearLayout layoutParent = containerLayout.findViewById(R.id.layoutParentEditText);
			lblCaption.setTag(controlBean.getLevelTagName());
			lblCaption.setText(ViewStyler.buildRequiredLabel(controlBean.getControlCaption(), controlBean.getMendatoryControl()));
			EditText editText = containerLayout.findViewById(R.id.editTextView1);
			if (controlBean.getCaptionType() != null && controlBean.getCaptionType().equalsIgnoreCase("PLACEHOLDER"))
			{
				textInputLayout = (TextInputLayout) containerLayout.findViewById(R.id.textInputLayout);
				floatingEditText = (EditText) containerLayout.findViewById(R.id.flotingEditText);
				textInputLayout.setVisibility(View.VISIBLE);
				// The floating-label field is used only from API 22 up. On older versions the
				// input layout is hidden again and the plain EditText stays in use, while the
				// caption label is hidden on either path.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
				{
					// The floating edit text replaces the plain one
					editText.setVisibility(View.GONE);
					editText = floatingEditText;
				}
				else
				{
					textInputLayout.setVisibility(View.GONE);
				}
				lblCaption.setVisibility(View.GONE);
			}

			final EditText txtData = editText;
			EditText valueDisplay = txtData;

			View editableListItem = ViewUtils.buildEditableListItem(this.context, containerLayout);
			ProjectBean currentProject = MainActivity.currentProject;
			if (currentProject != null)
			{
				containerLayout.setBackgroundColor(currentProject.getCntlBgColor());
				dummyLine.setBackgroundColor(MainActivity.currentProject.getCntlBgStrokeColor());
			}
			else
			{
				containerLayout.setBackgroundColor(MainActivity.appSettings.getControlBackgroundColor());
				dummyLine.setBackgroundColor(MainActivity.appSettings.getControlStrokeColor());
			}

			String strAnimation = controlBean.getAnimation();
			ViewStyler.applyLabelTextColor(context, MainActivity.currentProject, lblCaption);
			ViewStyler.applyCaptionStyle(lblCaption, controlBean, context);
			ViewStyler.applyEditTextColors(context, MainActivity.currentProject, txtData);
			if (strAnimation != null && StringUtils.hasText(strAnimation))
			{
				LinkedList<String> tokens = new LinkedList<String>();
				// Both ':' and ',' split tokens, so "SIZE:14,COLOR:#FF0000" yields SIZE, 14,
				// COLOR, #FF0000, and the loop below maps SIZE to 14 and COLOR to #FF0000.
				StringTokenizer st = new StringTokenizer(strAnimation, ":,");
				String[] tokenArray = new String[st.countTokens()];

				for (int i = 0; i < tokenArray.length; i++)
				{
					tokenArray[i] = st.nextToken();
					tokens.add(tokenArray[i]);
				}

				// Tokens come in key/value pairs
				LinkedHashMap<String, String> animEff = new LinkedHashMap<String, String>();
				int j = 0;
				if (tokens.size() != 0)
				{
					while (j < tokens.size())
					{
						animEff.put(tokens.get(j).toString(), tokens.get(++j).toString());
						j++;
					}

					for (Object k : animEff.keySet())
					{
						String key = k.toString();
						String value = animEff.get(k).toString();

						String setting = "";
						if (key != null && value != null)
						{
							if (key.equalsIgnoreCase("SIZE"))
							{
								lblCaption.setTextSize(Integer.parseInt(value));
							}
							else
							{
								if (key.equalsIgnoreCase("COLOR"))
								{
									try
									{
										setting = value;
										// Only values starting with '#' are applied;
										// Color.parseColor errors, such as a malformed hex string,
										// are swallowed and the caption keeps its color.
										if (setting.charAt(0) == '#')
										{
											lblCaption.setTextColor(Color.parseColor(setting));
										}
									}
									catch (Exception cE)
									{
									}
								}
								else
								{
									if (key.equalsIgnoreCase("STYLE"))
									{
										setting = value.trim();
										// Three flags for bold, italic and underline, e.g. "101".
										// A null typeface with a style picks the default family;
										// "110" gives bold italic.
										if (setting.length() == 3)
										{
											// Example: "011" leaves bold false, so the italic step
											// sets plain ITALIC, and the underline flag is added
											// to the paint flags on top of the existing ones.
											final boolean bold = setting.charAt(0) == '1';
											final boolean italic = setting.charAt(1) == '1';
											final boolean underline = setting.charAt(2) == '1';
											if (bold)
											{
												lblCaption.setTypeface(null, Typeface.BOLD);
											}
											if (italic)
											{
												lblCaption.setTypeface(null, bold ? Typeface.BOLD_ITALIC : Typeface.ITALIC);
											}
											if (underline)
											{
												lblCaption.setPaintFlags(lblCaption.getPaintFlags() | (Paint.UNDERLINE_TEXT_FLAG));
											}
										}
									}
									else
									{
										if (key.equalsIgnoreCase("ANIMATION"))
										{
											setting = value.trim();
											// Two flags, e.g. "10" or "01". The first turns on
											// horizontal scrolling and selection, which lets a
											// single-line caption marquee; the second starts a
											// fade from transparent to opaque that takes 250 ms,
											// waits 20 ms at the start and repeats forever in
											// reverse.
											if (setting.length() == 2)
											{
												final boolean TWINKLE = setting.charAt(0) == '1';
												final boolean SCROLL_LEFT = setting.charAt(1) == '1';
												if (TWINKLE)
												{
													lblCaption.setHorizontallyScrolling(true);
													lblCaption.setSelected(true);
												}
												if (SCROLL_LEFT)
												{
													AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
													anim.setDuration(250);
													anim.setStartOffset(20);
													anim.setRepeatMode(Animation.REVERSE);
													anim.setRepeatCount(Animation.INFINITE);
													lblCaption.startAnimation(anim);
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}

			try
			{
				// The engine starts asynchronously and onInit reports the result later. If
				// construction throws, the exception is dropped and textToSpeech stays null, which
				// the speak button checks before use.
				textToSpeech = new TextToSpeech(this.context, new TextToSpeech.OnInitListener()
				{
					@Override
					public void onInit(int status)
					{
						if (status == TextToSpeech.SUCCESS)
						{
							// The language is switched only on an exact LANG_AVAILABLE answer;
							// other availability levels leave the engine default in place.
							if (getTextToSpeech(OtpTextControl.this).isLanguageAvailable(Locale.US) == TextToSpeech.LANG_AVAILABLE)
								getTextToSpeech(OtpTextControl.this).setLanguage(Locale.US);
						}
						else if (status == TextToSpeech.ERROR)
						{
							Toast.makeText(getContext(OtpTextControl.this), "Sorry! Text To Speech failed...", Toast.LENGTH_LONG).show();
						}
					}
				});
			}
			catch (Exception e) {}

			final ImageButton ttsBtn = (ImageButton) containerLayout.findViewById(R.id.ttsBtn);


			if (getControlType().equalsIgnoreCase("MULTILINE TEXTBOX"))
			{
				// The touch listener below makes the text's parent stop intercepting touches while
				// the finger is on the field, so drags scroll the multiline text rather than the
				// form. Returning false still lets the EditText handle the touch itself.
				context.getScrollView().requestDisallowInterceptTouchEvent(false);
				txtData.setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						txtData.getParent().requestDisallowInterceptTouchEvent(true);
						return false;
					}
				});

				txtData.setOnLongClickListener(new View.OnLongClickListener()
				{
					@Override
					public boolean onLongClick(View view)
					{
						// Shows the whole current value in a dialog; returning false leaves the
						// long press to continue to the field's own handling.
						showValueDialog(getControlValue());
						return false;
					}
				});
				ImageButton btnExpand = containerLayout.findViewById(R.id.multi_view);
				btnExpand.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						showValueDialog(getControlValue());
					}
				});
				String strExtrasettings = getExtraSetting();
				if (strExtrasettings != null && !strExtrasettings.equalsIgnoreCase(""))
				{
					try
					{
						// Only a parseable JSON extra setting with TEXT-TO-SPEECH equal to "Y", in
						// any case, reveals the speak button. Parse errors are logged and the
						// button keeps its layout visibility.
						JSONObject jsonSettings = new JSONObject(strExtrasettings);
						if (jsonSettings.has("TEXT-TO-SPEECH"))
						{
							String ttsSetting = jsonSettings.getString("TEXT-TO-SPEECH");
							if (ttsSetting.equalsIgnoreCase("Y"))
							{
								ttsBtn.setVisibility(View.VISIBLE);
							}
						}
					}
					catch (Exception e)
					{
						ErrorLogger.log(e);
					}
				}
				// Four lines are a minimum height; longer text still grows the field.
				txtData.setMinLines(4);
			}
			ttsBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					String toSpeak = txtData.getText().toString();
					if (getTextToSpeech(OtpTextControl.this) != null)
					{
						// QUEUE_FLUSH drops anything still being spoken and reads the current
						// field text from the start.
						getTextToSpeech(OtpTextControl.this).speak(toSpeak, TextToSpeech.QUEUE_FLUSH, null);
					}
					else
					{
						if (getTextToSpeech(OtpTextControl.this) != null && getTextToSpeech(OtpTextControl.this).isSpeaking())
						{
							getTextToSpeech(OtpTextControl.this).stop();
						}
					}
				}
			});
			txtData.setTag(controlBean.getControlTagName());
			txtData.setId(controlBean.getControlId());
			// The length cap comes from the bean, and the character filter is attached as a second
			// filter. The DATETIME, MONTH, TIME and YEAR branches below replace this array with a
			// fixed cap of 11.
			txtData.setFilters(new InputFilter[] { new InputFilter.LengthFilter(controlBean.getMaxLength()), charFilter });
			context.controlsById.append(controlBean.getControlId(), controlBean);
			txtData.setOnFocusChangeListener(context.textFocusListener);

			txtData.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void afterTextChanged(Editable s)
				{
					// Any error shown on the field is cleared after each edit when the control is
					// mandatory, or when the text is empty or only whitespace.
					if (controlBean.getMendatoryControl().equalsIgnoreCase("Y") || txtData.getText().toString().equals("") || txtData.getText().toString().trim().length() == 0)
					{
						txtData.setError(null);
					}
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
			});

			if (!StringUtils.hasText(controlBean.getControlDefaultValues()))
			{
				txtData.setText("");
			}
			else
			{
				txtData.setText(controlBean.getControlDefaultValues());
			}
			View chkView = null;
			// An override value from the activity wins over the default set just above. For the
			// editable control it is also copied to GlobalState.editableValue.
			String overrideText = context.getOverrideText(controlBean);
			if (overrideText != null)
			{
				txtData.setText(overrideText);
				if (controlBean.getControlId() == context.editableControlId)
				{
					GlobalState.editableValue = overrideText;
				}
			}
			else
			{
				if (controlBean.getControlId() == context.editableControlId)
				{
					// With no override, the editable control is locked and a checkbox row is built
					// for it; that row is added to the parent after the field near the end of this
					// method.
					chkView = context.buildEditableCheckboxRow(txtData, context.spinner);
					txtData.setEnabled(false);
					txtData.setClickable(false);
				}
				else
				{
					// On form 20 the outgoing-count control starts at "0" and is locked.
					if (controlBean.getControlId() == context.outgoingCountControlId && controlBean.getFormId() == 20)
					{

						txtData.setText("0");
						txtData.setEnabled(false);
						txtData.setClickable(false);
					}
					else
					{
						if (controlBean.getCaptionType() != null)
						{
							if (controlBean.getCaptionType().equalsIgnoreCase("PLACEHOLDER"))
							{
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
								{
									if ((controlBean.getMendatoryControl().equalsIgnoreCase("Y")))
									{
										// On API 22 and up a mandatory field's floating hint is
										// the caption followed by a red asterisk rendered from
										// HTML; non-mandatory fields get the plain caption.
										textInputLayout.setHint(Html.fromHtml(controlBean.getControlCaption() + "<font color =\"#cc0029\" >*</font>"));
									}
									else
									{
										textInputLayout.setHint(controlBean.getControlCaption() + "");
									}
									ViewStyler.styleInputField(textInputLayout, txtData, context, controlBean, containerLayout);

								}
								else
								{
									txtData.setHint(controlBean.getControlCaption() + "");
								}
							}
							else
							{
								txtData.setHint( controlBean.getControlCaption() + "");
							}
						}
						else
						{
							txtData.setHint( controlBean.getControlCaption()  + "");
						}
					}
				}
			}

			if (controlBean.getControlDataType().equalsIgnoreCase("DATETIME"))
			{
				// Picker-driven types turn off focus so the field does not take keyboard input,
				// and the click listener opens a dialog instead.
				txtData.setFocusable(false);
				if (!allowedChars.contains("-"))
				{
					allowedChars = allowedChars.concat("-");
				}
				if (!allowedChars.contains(":"))
				{
					allowedChars = allowedChars.concat(":");
				}
				txtData.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11), this.charFilter });
				txtData.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						Calendar calendar = Calendar.getInstance();

						int year = calendar.get(Calendar.YEAR);
						int month = calendar.get(Calendar.MONTH);
						int day = calendar.get(Calendar.DAY_OF_MONTH);

						DatePickerDialog datePickerDialog = new DatePickerDialog(view.getContext(), new DatePickerDialog.OnDateSetListener()
						{
							@Override
							public void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
							{
								Calendar calendar = Calendar.getInstance();
								calendar.set(year, month, dayOfMonth);
								// The chosen date is formatted with the shared pattern and parsed
								// back before it is shown. A parse failure skips the text update
								// and the formula check and is only logged.
								String selectedDate = getDateFormat().format(calendar.getTime());

								try
								{
									Date dobDate = getDateFormat().parse(selectedDate);
									Calendar.getInstance().setTime(dobDate);
									txtData.setText(selectedDate);
									// The validation bean carries this control's id, the form's
									// event list, the activity and the form id. evaluateFormulas
									// is expected to return a string, and "false" in any case
									// empties the field again.
									ValidationBean validationBean = new ValidationBean();
									validationBean.setControlId(controlBean.getControlId());
									validationBean.setBeanEventArrayList(getEventList(OtpTextControl.this));
									validationBean.setContext(context);
									validationBean.setFormId(OtpTextControl.this.getFormId());


									ControlEventHandler controlEventHandler = new ControlEventHandler();
									String isValidDate = controlEventHandler.evaluateFormulas(validationBean, v);
									if (isValidDate.equalsIgnoreCase("false"))
									{
										txtData.setText("");
									}

								}
								catch (Exception e)
								{
									ErrorLogger.log(e);
								}
							}
						}, year, month, day);
						datePickerDialog.show();
					}
				});
			}

			if (controlBean.getControlDataType().equalsIgnoreCase("MONTH"))
			{
				txtData.setFocusable(false);
				if (!allowedChars.contains("-"))
				{
					allowedChars = allowedChars.concat("-");
				}
				txtData.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11), this.charFilter });

				// Read once at creation from the shared calendar, so every opening of the dialog
				// starts on the same month and year.
				int month = calendar.get(Calendar.MONTH);
				int year = calendar.get(Calendar.YEAR);
				txtData.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						LinearLayout layout = (LinearLayout) LinearLayout.inflate(context, R.layout.month_year_picker, null);
						builder.setView(layout);
						builder.setTitle("Set Month");
						final NumberPicker monthPicker = layout.findViewById(R.id.month);
						final NumberPicker yearPicker = layout.findViewById(R.id.year);
						// Month picker values 0 to 11 index this array; for example value 2 shows
						// "Mar" and OK writes "01-Mar-" followed by the chosen year. The day is
						// fixed at 01.
						final String[] months = new String[] { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
						monthPicker.setMaxValue(11);
						monthPicker.setMinValue(0);
						monthPicker.setDisplayedValues(months);
						monthPicker.setValue(month);
						// Years range from 1800 to 3000, and wrapping lets the wheel go from 3000
						// back to 1800.
						yearPicker.setMaxValue(3000);
						yearPicker.setMinValue(1800);
						yearPicker.setWrapSelectorWheel(true);
						yearPicker.setValue(year);
						monthPicker.setWrapSelectorWheel(true);
						builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								txtData.setText("01-" + months[monthPicker.getValue()] + "-" + yearPicker.getValue());
								dialog.dismiss();
							}
						});
						builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}
						});
						builder.show();
					}
				});
			}
			if (controlBean.getControlDataType().equalsIgnoreCase("TIME"))
			{
				txtData.setFocusable(false);
				if (!allowedChars.contains(":"))
				{
					allowedChars = allowedChars.concat(":");
				}
				txtData.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11), this.charFilter });
				txtData.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						int hour = getCalendar(OtpTextControl.this).get(Calendar.HOUR_OF_DAY);
						int min = getCalendar(OtpTextControl.this).get(Calendar.MINUTE);
						final NumberFormat formatter = new DecimalFormat("00");
						TimePickerDialog timePickerDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener()
						{
							@Override
							public void onTimeSet(TimePicker timePicker, int sHour, int sMinute)
							{
								// The two-digit formatter pads each part, so 9 hours and 5 minutes
								// become "09:05:00"; seconds are always "00". The dialog opens in
								// 12-hour mode because the last constructor argument is false.
								String time = formatter.format(sHour) + ":" + formatter.format(sMinute) + ":00";
								txtData.setText(time);
							}
						}, hour, min, false);
						timePickerDialog.show();
					}
				});
			}
			if (controlBean.getControlDataType().equalsIgnoreCase("YEAR"))
			{
				txtData.setFocusable(false);
				if (!allowedChars.contains("-"))
				{
					allowedChars = allowedChars.concat("-");
				}
				txtData.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11), this.charFilter });
				txtData.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						LinearLayout layout = (LinearLayout) LinearLayout.inflate(context, R.layout.year_picker, null);
						builder.setView(layout);
						builder.setTitle("Set Year");
						final NumberPicker yearPicker = layout.findViewById(R.id.year);
						yearPicker.setMaxValue(3000);
						yearPicker.setMinValue(1800);
						yearPicker.setWrapSelectorWheel(true);
						yearPicker.setValue(getCalendar(OtpTextControl.this).get(Calendar.YEAR));
						builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// Only the year is picked; day and month are fixed at "01-Jan-".
								txtData.setText("01-Jan-" + yearPicker.getValue());
								dialog.dismiss();
							}
						});
						builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}
						});
						builder.show();
					}

				});
			}
			if (isMultiLingual())
			{
				// The field turns into a launcher. It loses focus and keyboard input, and a click
				// opens the language input screen through bindTextClickListeners, which needs the
				// control id set a few lines above.
				languageTexts = new HashMap<>();
				txtData.setFocusable(false);
				bindTextClickListeners();

			}
			if (controlBean.getMendatoryControl().equalsIgnoreCase("Y"))
			{
				FormControlForValidation validationControl = new FormControlForValidation();
				validationControl.setCaption(controlBean.getControlCaption());
				validationControl.setView(txtData);
				validationControl.setType("EditText");
				// Mandatory fields are registered under controlCount so the activity's validation
				// can find the EditText and its caption.
				context.validationControls.append(controlCount, validationControl);
			}

			if (controlBean.getControlDataType().equalsIgnoreCase("INTEGER") == true)
			{
				txtData.setInputType (InputType.TYPE_CLASS_NUMBER);
			}
			else if (controlBean.getControlDataType().equalsIgnoreCase("NUMERIC") == true)
			{
				txtData.setInputType (InputType.TYPE_CLASS_NUMBER);
			}
			else if (controlBean.getControlDataType().equalsIgnoreCase("DECIMAL") == true)
			{
				// "." is added to allowedChars so that the character filter lets the decimal point
				// through.
				if (!allowedChars.contains("."))
				{
					allowedChars = allowedChars.concat(".");
				}
				txtData.setInputType (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			}

			if (txtData.getInputType() == InputType.TYPE_CLASS_NUMBER || txtData.getInputType() == InputType.TYPE_NUMBER_FLAG_DECIMAL)
			{
				txtData.setOnKeyListener(new View.OnKeyListener()
				{
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event)
					{
						// Returning true only for Enter swallows that key, so Enter neither
						// inserts a line nor triggers an action on these fields, while every other
						// key passes through.
						return (keyCode == KeyEvent.KEYCODE_ENTER);
					}
				});
			}
			if (editableListItem != null)
			{
				dummyLine.setVisibility(View.GONE);
				if (controlBean.getCaptionType() != null && controlBean.getCaptionType().equalsIgnoreCase("PLACEHOLDER"))
				{
					floatingEditText.setBackgroundResource(android.R.color.transparent);
					LinearLayout editText_layout = (LinearLayout) containerLayout.findViewById(R.id.editText_layout);
					LinearLayout.LayoutParams floatingParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					floatingParams.setMargins(0, 0, 0, 0);
					floatingEditText.setPadding(10, 16, 0, 24);
					editText_layout.setLayoutParams(floatingParams);
				}
				// The control goes into the view tagged with the panel name when such a view
				// exists inside v, and otherwise straight into v.
				ViewGroup savedPanel = (ViewGroup) v.findViewWithTag(getPanelName());
				if (this.getPanelName() != null)
				{

					if (savedPanel != null)
					{
						savedPanel.addView(editableListItem);
					}
					else
					{
						v.addView(editableListItem);
					}

				}
				else
				{
					v.addView(editableListItem);

				}
			}
			else
			{
				ViewGroup savedPanel = (ViewGroup) v.findViewWithTag(getPanelName());
				if (this.getPanelName() != null)
				{
					if (savedPanel != null)
					{
						savedPanel.addView(containerLayout);
					}
					else
					{
						v.addView(containerLayout);
					}
				}
				else
				{
					v.addView(containerLayout);
				}
			}
			if (controlBean.getControlWidth() != null && StringUtils.hasText(controlBean.getControlWidth()))
			{
				// The width setting is a percentage of the screen width. For example, a 1080-pixel
				// display and a width of "50" give 1080 * 50 / 100 = 540 pixels, and integer
				// division drops any fraction.
				int displayWidth = ViewUtils.getDisplayMetrics(context).widthPixels;
				int valueWidth = Integer.parseInt(controlBean.getControlWidth());
				int width = displayWidth * valueWidth / 100;
				layoutParent.getLayoutParams().width = width;
				layoutParent.getLayoutParams().height =  LinearLayout.LayoutParams.WRAP_CONTENT;
				layoutParent.requestLayout();
			}
			if (controlBean.getCaptionType() != null && !controlBean.getCaptionType().equalsIgnoreCase("PLACEHOLDER"))
			{
				ViewStyler.applyValueStyle(txtData, controlBean, context, layoutParent);
			}
			if (controlBean.getCaptionType() != null && controlBean.getCaptionType().equalsIgnoreCase("TOP"))
			{
				LinearLayout layoutChild = (LinearLayout) containerLayout.findViewById(R.id.layout_edittext_child);
				// For captions on top, the child layout turns vertical and caption and value each
				// get weight 1 with wrap-content size.
				LinearLayout.LayoutParams captionParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
				lblCaption.setPadding(8, 8, 8, 8);
				lblCaption.setLayoutParams(captionParams);
				valueDisplay.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
				layoutChild.setOrientation(LinearLayout.VERTICAL);

			}
			ViewStyler.hideCaptionIfHidden(controlBean, lblCaption);
			if (controlBean.getCaptionType() != null && controlBean.getCaptionType().equalsIgnoreCase("DO NOT SHOW"))
			{
				valueDisplay.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
			}

			if (chkView != null)
			{
				v.addView(chkView);
			}
			if (controlBean.getVisibility().equalsIgnoreCase("N"))
			{
				containerLayout.setVisibility(View.GONE);
			}
			if (getControlType().equalsIgnoreCase("MULTILINE TEXTBOX") && getShowSelect().equalsIgnoreCase("S"))
			{
				txtData.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						// The request code is registered against this control's id, so the
						// activity's result handler can route the recognised text back to this
						// control. The form id and current value travel as extras.
						int requestCode = ControlBean.addInStartActivityMapping(controlBean.getControlId());
						Intent intent = new Intent(context, SpeechToTextRecognizer.class);
						intent.putExtra("formIdForSpeech", context.currentForm.getFormId());
						intent.putExtra("controlValues", getControlValue());
						context.startActivityForResult(intent, requestCode);
					}
				});
			}
		}
	}

	@Override
	public String createInputXml(MainActivity context, ViewGroup v, int viewId)
	{
		// The value is HTML-encoded and appended to both of the activity's accumulating strings,
		// so each call adds to them rather than replacing them. The returned string is the whole
		// accumulated inputXml.
		EditText txtData = (EditText) v.findViewById(viewId);
		String xmlValue = TextUtils.htmlEncode(txtData.getText().toString());
		context.inputXml += "<Parent Control_Id=\"" + viewId + "\" Value=\"" + xmlValue + "\" />";
		context.lastSelectedValue += "<PARENTS><PARENT><ID>" + viewId + "</ID><VALUE>" + xmlValue + "</VALUE><DATASOURCEID></DATASOURCEID></PARENT></PARENTS>";
		return context.inputXml;
	}

	@Override
	public String getControlValue()
	{
		String value = "";
		if (this.getShowSelect().equalsIgnoreCase("M") || this.getShowSelect().equalsIgnoreCase("E"))
		{
			value = mobileEmailInput.getText().toString();

		}
		else
		{
			if (isMultiLingual())
			{

				// For multilingual fields the default-language text wins when present, and the
				// method returns it at once without reading the EditText or updating lastValue.
				if (languageTexts != null && languageTexts.containsKey(ControlBean.getpLang().getDefaultLanguageId()))
				{

					return languageTexts.get(ControlBean.getpLang().getDefaultLanguageId());
				}

			}
			value = ((EditText) editLayout.findViewById(getControlId())).getText().toString();
			setLastValue(value);
		}
		return value;
	}

	/**
	 * The JSON body carries the user id, numeric control id, OTP type ("M" or "E"), and the
	 * entered number or address. controlId is parsed back to an int, so it must be a decimal
	 * string.
	 */
	public void requestOtp(String controlId, String otpType, String controlValue, String serverUserId, String regToken)
	{
		Map<String, Object> request = new HashMap<>();
		request.put("APPSAVYLOGIN", serverUserId);
		request.put("CONTROL_ID", Integer.parseInt(controlId));
		request.put("OTP_TYPE", otpType);
		request.put("CONTROL_VALUE", controlValue);
		request.put("IDENTIFIER_HASHCODE", "");
		loadingDialog = LoadingDialog.getInstance(context);
		loadingDialog.show("", context);
		// Each outcome, whether network failure, a non-200 status, an unparseable body or a parsed
		// body, ends in handleOtpRequest. That method closes the loading dialog, so the dialog
		// shown above is dismissed on every path.
		RetrofitClient.getInstance().create(ApiService.class).callService("api/AppSavyServices/GETCONTROLVERIFICATIONCODEA", new Gson().toJson(request), AppSavyRepository.buildHeaders(String.valueOf(formId), serverUserId, regToken, sessionToken)).enqueue(new ApiCallback<String>()
		{
			@Override
			public void onFailure(AsyncCall<String> call, Throwable t)
			{
				ResponseMap<String, String> responseMap = new ResponseMap<>();
				responseMap.put("ERROR", "Unable To Request Otp");
				dispatchOtpRequest(OtpTextControl.this, responseMap);
			}
			@Override
			public void onResponse(AsyncCall<String> call, HttpResponse<String> response)
			{
				if (response.code() == HttpURLConnection.HTTP_OK)
				{
					ProjectXmlParser projectXmlParser = new ProjectXmlParser();
					try
					{
						dispatchOtpRequest(OtpTextControl.this, projectXmlParser.parseFlatMap(response.body()));
					}
					catch (Exception e)
					{
						ResponseMap<String, String> responseMap = new ResponseMap<>();
						responseMap.put("ERROR", "Unable To Request Otp : " + response.message());
						dispatchOtpRequest(OtpTextControl.this, responseMap);
					}
				}
				else
				{
					ResponseMap<String, String> responseMap = new ResponseMap<>();
					responseMap.put("ERROR", "Unable To Request Otp : " + response.message());
					dispatchOtpRequest(OtpTextControl.this, responseMap);
				}
			}
		});
	}

	/**
	 * Error maps come from the callbacks above and carry only "ERROR"; parsed maps are expected to
	 * carry STATUS and MESSAGE. The input is unlocked on every outcome except a successful
	 * request.
	 */
	public final void handleOtpRequest(ResponseMap<String, String> result)
	{
		if (loadingDialog != null)
		{
			try
			{
				loadingDialog.dismiss();
			}
			catch (Exception e)
			{}
		}
		if (result.containsKey("ERROR"))
		{
			mobileEmailInput.setEnabled(true);
			Toast.makeText(this.context, "Unable To Request Otp : " + result.get("ERROR"), Toast.LENGTH_SHORT).show();
		}
		else
		{
			if (result.get("STATUS").equalsIgnoreCase("1"))
			{
				otpResult = result;
				otpGroup.setVisibility(View.VISIBLE);
				clearOtpButton.setVisibility(View.VISIBLE);
				// The toast shows the third comma-separated part of MESSAGE; for example,
				// "a,b,Code sent" shows "Code sent".
				Toast.makeText(this.context, result.get("MESSAGE").split(",")[2], Toast.LENGTH_SHORT).show();
			}
			else
			{
				mobileEmailInput.setEnabled(true);
				Toast.makeText(this.context, result.get("MESSAGE").split(",")[2], Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Posts the stored reference number to the resend endpoint with the same headers as
	 * requestOtp, and sends every outcome to handleOtpResend.
	 */
	public final void resendOtp(String refNo, String serverUserId, String regToken)
	{
		Map<String, String> request = new HashMap<>();
		request.put("REF_NO", refNo);
		request.put("IDENTIFIER_HASHCODE", "");
		loadingDialog = LoadingDialog.getInstance(context);
		loadingDialog.show("", context);
		RetrofitClient.getInstance().create(ApiService.class).callService("api/AppSavyServices/RESENDCONTROLVERIFICATIONCODEA", new Gson().toJson(request), AppSavyRepository.buildHeaders(String.valueOf(formId), serverUserId, regToken, sessionToken)).enqueue(new ApiCallback<String>()
		{
			@Override
			public void onFailure(AsyncCall<String> call, Throwable t)
			{
				ResponseMap<String, String> responseMap = new ResponseMap<>();
				responseMap.put("ERROR", "Unable To Request Otp");
				dispatchOtpResend(OtpTextControl.this, responseMap);
			}

			@Override
			public void onResponse(AsyncCall<String> call, HttpResponse<String> response)
			{
				if (response.code() == HttpURLConnection.HTTP_OK)
				{
					ProjectXmlParser projectXmlParser = new ProjectXmlParser();
					try
					{
						dispatchOtpResend(OtpTextControl.this, projectXmlParser.parseFlatMap(response.body()));
					}
					catch (Exception e)
					{
						ResponseMap<String, String> responseMap = new ResponseMap<>();
						responseMap.put("ERROR", "Unable To Request Otp : " + response.message());
						dispatchOtpResend(OtpTextControl.this, responseMap);
					}
				}
				else
				{
					ResponseMap<String, String> responseMap = new ResponseMap<>();
					responseMap.put("ERROR", "Unable To Request Otp : " + response.message());
					dispatchOtpResend(OtpTextControl.this, responseMap);
				}
			}
		});
	}

	/**
	 * Unlike handleOtpRequest, this leaves button visibility and the input's enabled state alone.
	 * A successful resend replaces otpResult so that later verify and resend calls use the REF_NO
	 * from the newest response.
	 */
	public final void handleOtpResend(ResponseMap<String, String> result)
	{
		if (result.containsKey("ERROR"))
		{
			Toast.makeText(this.context, "Unable To Request Otp : " + result.get("ERROR"), Toast.LENGTH_SHORT).show();
		}
		else
		{
			if (result.get("STATUS").equalsIgnoreCase("1"))
			{
				this.otpResult = result;
				Toast.makeText(this.context, result.get("MESSAGE").split(",")[2], Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(this.context, result.get("MESSAGE").split(",")[2], Toast.LENGTH_SHORT).show();
			}
		}
		if (loadingDialog != null)
		{
			try
			{
				loadingDialog.dismiss();
			}
			catch (Exception e)
			{}
		}
	}

	/**
	 * Joins reference number, control id, value and verified OTP with colons; for example, REF_NO
	 * "R1", id 15, value "V" and OTP "123456" give "R1:15:V:123456". Outside the OTP shape, or
	 * when REF_NO or OTP is missing, the exception is caught and an empty string is returned.
	 */
	public String buildOtpKey()
	{
		String otpKey = "";
		try
		{
			if (this.getShowSelect().equalsIgnoreCase("M") || this.getShowSelect().equalsIgnoreCase("E"))
			{
				String refNo = otpResult.get("REF_NO");
				String controlId = this.getControlId() + "";
				String value = this.getControlValue();
				String otp = otpResult.get("OTP");
				otpKey = refNo.concat(":").concat(controlId.concat(":").concat(value).concat(":").concat(otp));
			}
		}
		catch (Exception e)
		{

		}
		return otpKey;
	}

	/**
	 * Sends the reference number with the code the user typed. The typed code is also passed to
	 * handleOtpVerify, which stores it in otpResult only when verification succeeds.
	 */
	public final void verifyOtp(String refNo, String otp, String serverUserId, String regToken)
	{
		Map<String, String> request = new HashMap<>();
		request.put("REF_NO", refNo);
		request.put("OTP", otp);

		loadingDialog = LoadingDialog.getInstance(context);
		loadingDialog.show("", context);

		RetrofitClient.getInstance().create(ApiService.class).callService("api/AppSavyServices/VERIFYCONTROLVERIFICATIONCODEA", new Gson().toJson(request), AppSavyRepository.buildHeaders(String.valueOf(formId), serverUserId, regToken, sessionToken)).enqueue(new ApiCallback<String>()
		{
			@Override
			public void onFailure(AsyncCall<String> call, Throwable t)
			{
				ResponseMap<String, String> responseMap = new ResponseMap<>();
				responseMap.put("ERROR", "Unable To Validate Otp");
				dispatchOtpVerify(OtpTextControl.this, responseMap, otp);
			}
			@Override
			public void onResponse(AsyncCall<String> call, HttpResponse<String> response)
			{
				if (response.code() == HttpURLConnection.HTTP_OK)
				{
					ProjectXmlParser projectXmlParser = new ProjectXmlParser();
					try
					{
						dispatchOtpVerify(OtpTextControl.this, projectXmlParser.parseFlatMap(response.body()), otp);
					}
					catch (Exception e)
					{
						ResponseMap<String, String> responseMap = new ResponseMap<>();
						responseMap.put("ERROR", "Unable To Validate Otp");
						dispatchOtpVerify(OtpTextControl.this, responseMap, otp);
					}
				}
				else
				{
					ResponseMap<String, String> responseMap = new ResponseMap<>();
					responseMap.put("ERROR", "Unable To Validate Otp");
					dispatchOtpVerify(OtpTextControl.this, responseMap, otp);
				}
			}
		});
	}

	public final void handleOtpVerify(ResponseMap<String, String> result, String otp)
	{
		if (result != null && result.containsKey("ERROR"))
		{
			Toast.makeText(this.context, "Unable To Validate Otp", Toast.LENGTH_SHORT).show();
		}
		else
		{
			// On success the parsed response, plus the entered code under "OTP", becomes
			// otpResult. That key is what hasValidationError and buildOtpKey read. The send button
			// and the code row are hidden, while the clear button stays as it was.
			if (result != null && result.containsKey("STATUS") && result.get("STATUS").equals("1"))
			{
				result.put("OTP", otp);
				otpResult = result;
				otpVerified = true;
				sendOtpButton.setVisibility(View.GONE);
				otpGroup.setVisibility(View.GONE);
				Toast.makeText(this.context, "Validation successful", Toast.LENGTH_SHORT).show();
			}
			else if (result != null && result.containsKey("STATUS") && !result.get("STATUS").equals("1"))
			{
				Toast.makeText(this.context, result.get("MESSAGE").split(",")[2], Toast.LENGTH_SHORT).show();
			}
		}
		if (loadingDialog != null)
		{
			try
			{
				loadingDialog.dismiss();
			}
			catch (Exception e)
			{}
		}
	}

	@Override
	public void populateControl(ViewGroup viewGroup, int nGrpChildId, final ArrayList<LinkedHashMap<String, String>> queryResults, final MainActivity context)
	{

		// Only the first row and its first column are used; an empty result list leaves the field
		// unchanged.
		if (queryResults.size() == 0)
			return;

		// The EditText is changed inside runOnUiThread, so this method may be called from a worker
		// thread.
		context.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				EditText editText = (EditText) viewGroup.findViewById(nGrpChildId);
				Iterator it = queryResults.get(0).entrySet().iterator();
				if (it.hasNext())
				{
					Map.Entry<String, String> values = (Map.Entry<String, String>) it.next();
					String value = values.getValue();
					if (isMultiLingual())
					{
						Type type = new TypeToken<Map<Integer, String>>()
						{}.getType();

						// Multilingual values arrive as JSON mapping language id to text; the
						// whole map is kept for toXml and getControlValue, and the field shows the
						// selected language's entry.
						Map<Integer, String> map = new Gson().fromJson(value, type);
						assignLanguageTexts(OtpTextControl.this, map);
						editText.setText(map.get(getSelectedLanguageId()));
					}
					else
					{
						editText.setText(value);
					}
				}
			}
		});
	}

	/**
	 * Returns true when the field blocks submission and marks the view with an error. Any
	 * exception is printed and treated as no error.
	 */
	public boolean hasValidationError()
	{

		try
		{
			EditText txtData;
			if (this.getShowSelect().equalsIgnoreCase("M") || this.getShowSelect().equalsIgnoreCase("E"))
			{
				txtData = (EditText) otpLayout.findViewById(getControlId());

			}
			else
			{
				txtData = (EditText) editLayout.findViewById(getControlId());
			}
			// The result is discarded; the call only refreshes lastValue on the plain-text path.
			this.getControlValue();
			if (this.getToBeSaved().equalsIgnoreCase("N") == true)
			{
				return false;
			}
			if (this.getMendatoryControl().equalsIgnoreCase("Y") == true)
			{
				if (!this.getShowSelect().equalsIgnoreCase("M") && !this.getShowSelect().equalsIgnoreCase("E"))
				{
					String message = "Please enter a " + this.getControlCaption() + " to continue";
					if (txtData.getText().toString().trim().length() == 0)
					{
						// Placeholder fields show the error on the input layout and also as a
						// toast, and move focus to the floating field.
						if (this.getCaptionType() != null && this.getCaptionType().equalsIgnoreCase("PLACEHOLDER"))
						{
							textInputLayout.setError(message);
							floatingEditText.setFocusable(true);
							floatingEditText.requestFocus();
							Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
						}
						else
						{
							txtData.setError(message);
							txtData.setFocusable(true);
							txtData.requestFocus();
						}
						return true;
					}
				}
				else
				{
					String enteredValue = mobileEmailInput.getText().toString();
					if (enteredValue.trim().length() == 0)
					{
						mobileEmailInput.setError(this.getControlCaption() + " is Mandatory");
						mobileEmailInput.setFocusable(true);
						return true;
					}
					else if (!this.otpResult.containsKey("OTP"))
					{
						if (this.otpInput.getVisibility() == View.VISIBLE)
						{
							otpInput.setError(enteredValue + " Not Validated by otp");
							otpInput.setFocusable(true);
						}
						else
						{
							if (this.mobileEmailInput.isEnabled())
							{
								mobileEmailInput.setError("Get Otp and enter the OTP received on " + mobileEmailInput.getText());
								mobileEmailInput.setFocusable(true);
							}
							else
							{
								Toast.makeText(context, "Get Otp and enter the OTP received on " + mobileEmailInput.getText().toString(), Toast.LENGTH_SHORT).show();

							}
						}
						return true;
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Always reports false; mandatory checks for this control are made in hasValidationError.
	 */
	@Override
	public boolean isMandatoryValid()
	{
		return false;
	}

	@Override
	public String readControlValue(MainActivity context, ViewGroup viewGroup, ControlBean controlBean)
	{
		return null;
	}

	/**
	 * Acts on containerLayout, which only the plain-text branch of createControls assigns;
	 * otpLayout is not touched here.
	 */
	@Override
	public void viewInvisible()
	{
		containerLayout.setVisibility(View.GONE);
	}

	@Override
	public void viewVisible()
	{
		containerLayout.setVisibility(View.VISIBLE);
	}

	public void showValueDialog(String msg)
	{
		new AlertDialog.Builder(context).setTitle(this.getControlCaption()).setMessage(msg).setPositiveButton("CLOSE", (dialog, whichButton) -> {
			dismissDialog(dialog, whichButton);
		}).show();
	}


	/**
	 * The check compares the exact input type that createControls set: text with the email
	 * variation uses the email pattern, and phone class uses the phone pattern. Any other input
	 * type returns false without setting an error.
	 */
	public final boolean isValidInput(EditText editText)
	{
		boolean isValid = false;
		int type = editText.getInputType();
		String valueToCheck = editText.getText().toString();
		if (type == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS))
		{
			if (!TextUtils.isEmpty(valueToCheck) && Patterns.EMAIL_ADDRESS.matcher(valueToCheck).matches())
			{
				isValid = true;
			}
			else

				isValid = false;
			if (isValid == false)
			{
				editText.setError("Not A Valid Email");
			}
		}
		else if (type == InputType.TYPE_CLASS_PHONE)
		{
			isValid = Patterns.PHONE.matcher(valueToCheck).matches();
			if (isValid == false)
			{
				editText.setError("Not A Valid Mobile");
			}
		}
		return isValid;
	}

	/**
	 * editLayout is checked first and otpLayout second; with neither built the method returns.
	 * Only the first element of the first column's list is used.
	 */
	public void setInitialValue(ArrayList<LinkedHashMap<String, ArrayList<String>>> queryResults) {

		if(queryResults.size() == 0)
			return;

		View view = editLayout;
		View relativeView = otpLayout;
		EditText valueDisplay = null;

		int resId = this.getControlId();

		try {


			if (view != null) {
				valueDisplay = (EditText) view.findViewById(resId);
			} else if (relativeView != null) {
				valueDisplay = (EditText) relativeView.findViewById(resId);
			} else {
				return;
			}

			Iterator it = queryResults.get(0).entrySet().iterator();
			if (it.hasNext()) {
				Map.Entry<String, ArrayList<String>> values = (Map.Entry<String, ArrayList<String>>) it.next();
				String value = values.getValue().get(0);
				if (this.isMultiLingual()) {
					try {
						Type type = new TypeToken<Map<Integer, String>>() {
						}.getType();
						Map<Integer, String> map = new Gson().fromJson(value, type);
						// Lookup order for multilingual JSON: a map whose only key is 0, then the
						// selected language, then the default language. If none matches the field
						// is left as it was, and a parse failure shows the raw string.
						if (map.size() == 1 && map.containsKey(0)) {

							valueDisplay.setText(map.get(0));
						} else if (map.containsKey(getSelectedLanguageId())) {
							valueDisplay.setText(map.get(getSelectedLanguageId()));
						} else if (map.containsKey(ControlBean.getpLang().getDefaultLanguageId())) {
							valueDisplay.setText(map.get(ControlBean.getpLang().getDefaultLanguageId()));
						}
					} catch (Exception e) {
						valueDisplay.setText(value);
					}


				} else {
					if (this.getControlDataType().equalsIgnoreCase("MONTH")) {
						// A MONTH value is given the "01-" day prefix that the month picker also
						// writes.
						valueDisplay.setText("01-" + value);
					} else {
						valueDisplay.setText(value);
					}
				}
			}
		}
		catch (Exception e)
		{
			ErrorLogger.log(e);
		}
	}

	/**
	 * Example for a multilingual field with two entries: a Parent element with Value, then one
	 * LANGUAGE element per id with its HTML-encoded text, then the closing Parent tag. A
	 * non-multilingual field yields a single self-closing Parent element.
	 */
	public String toXml()
	{
		if (!this.isMultiLingual())
		{
			return "<Parent Control_Id=\"" + this.getControlId() + "\" Value=\"" + this.getEncodedValue() + "\" />";
		}
		else
		{
			String parentTag = "<Parent Control_Id=\"" + this.getControlId() + "\" Value=\"" + this.getEncodedValue() + "\">";
			if (languageTexts != null && languageTexts.size() > 0)
			{
				for (Map.Entry<Integer, String> entry : languageTexts.entrySet())
				{
					String languageValue = entry.getValue() == null ? null : TextUtils.htmlEncode(entry.getValue());
					parentTag = parentTag + "<LANGUAGE ID=\"" + entry.getKey() + "\" Value=\"" + languageValue + "\" />";
				}
			}
			return parentTag + "</Parent>";
		}
	}

	public void setLanguageTexts(Map<Integer, String> languageTexts)
	{
		this.languageTexts = languageTexts;
	}

	public Map<Integer, String> getLanguageTexts()
	{
		return languageTexts;
	}

	/**
	 * ALLOWEDCHARS is read from the JSON extra setting with every "S" removed; a missing key gives
	 * an empty string, and JSON errors leave the current value.
	 */
	public final void loadAllowedChars()
	{
		try
		{
			if (getExtraSetting() != null && !getExtraSetting().equalsIgnoreCase(""))
			{
				JSONObject settings = new JSONObject(getExtraSetting());
				allowedChars = settings.optString("ALLOWEDCHARS");
				allowedChars = allowedChars.replaceAll("S", "");
			}
		}
		catch (Exception e) {}
	}

	/**
	 * Clicks open the language input screen; the key listener returns false so key events still
	 * reach the field.
	 */
	public final void bindTextClickListeners()
	{
		View selectedView = (EditText) editLayout.findViewById(getControlId());
		selectedView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				launchInputActivity(OtpTextControl.this);
			}
		});
		selectedView.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				return false;
			}
		});
	}

	public final void openInputActivity()
	{
		// The static setter passes this control to InputActivity before the activity starts.
		InputActivity.setBeans(this, null, 0, null);
		Intent readyIntent = new Intent(context, InputActivity.class);
		context.startActivity(readyIntent);
	}

	public static void dismissDialog(DialogInterface dialog, int whichButton)
	{
		dialog.dismiss();
	}

	/**
	 * The static accessors and dispatchers below give the anonymous listeners and network
	 * callbacks access to this instance's fields and handlers through a plain reference.
	 */
	public static String getAllowedChars(OtpTextControl otpTextControl)
	{
		return otpTextControl.allowedChars;
	}

	public static Calendar getCalendar(OtpTextControl otpTextControl)
	{
		return otpTextControl.calendar;
	}

	public static ImageButton getClearOtpButton(OtpTextControl otpTextControl)
	{
		return otpTextControl.clearOtpButton;
	}

	public static Context getContext(OtpTextControl otpTextControl)
	{
		return otpTextControl.context;
	}

	public static ArrayList getEventList(OtpTextControl otpTextControl)
	{
		return otpTextControl.eventList;
	}

	public static Button getSendOtpButton(OtpTextControl otpTextControl)
	{
		return otpTextControl.sendOtpButton;
	}

	public static Group getOtpGroup(OtpTextControl otpTextControl)
	{
		return otpTextControl.otpGroup;
	}

	public static boolean isOtpVerified(OtpTextControl otpTextControl)
	{
		return otpTextControl.otpVerified;
	}

	public static Map getOtpResult(OtpTextControl otpTextControl)
	{
		return otpTextControl.otpResult;
	}

	public static EditText getMobileEmailInput(OtpTextControl otpTextControl)
	{
		return otpTextControl.mobileEmailInput;
	}

	public static EditText getOtpInput(OtpTextControl otpTextControl)
	{
		return otpTextControl.otpInput;
	}

	public static TextToSpeech getTextToSpeech(OtpTextControl otpTextControl)
	{
		return otpTextControl.textToSpeech;
	}

	public static ImageButton getVerifyOtpButton(OtpTextControl otpTextControl)
	{
		return otpTextControl.verifyOtpButton;
	}

	/**
	 * Used by the send click to mark the control as verified.
	 */
	public static void setOtpVerified(OtpTextControl otpTextControl, boolean otpVerified)
	{
		otpTextControl.otpVerified = otpVerified;
	}

	public static void assignLanguageTexts(OtpTextControl otpTextControl, Map map)
	{
		otpTextControl.languageTexts = map;
	}

	public static void resendOtpFrom(OtpTextControl otpTextControl, String refNo, String serverUserId, String regToken)
	{
		otpTextControl.resendOtp(refNo, serverUserId, regToken);
	}

	public static void launchInputActivity(OtpTextControl otpTextControl)
	{
		otpTextControl.openInputActivity();
	}

	/**
	 * Routes the request callback's map to handleOtpRequest; the resend and verify helpers below
	 * do the same for their own handlers.
	 */
	public static void dispatchOtpRequest(OtpTextControl otpTextControl, ResponseMap responseMap)
	{
		otpTextControl.handleOtpRequest(responseMap);
	}

	public static void dispatchOtpResend(OtpTextControl otpTextControl, ResponseMap responseMap)
	{
		otpTextControl.handleOtpResend(responseMap);
	}

	public static void dispatchOtpVerify(OtpTextControl otpTextControl, ResponseMap responseMap, String otp)
	{
		otpTextControl.handleOtpVerify(responseMap, otp);
	}

	public static boolean validateInput(OtpTextControl otpTextControl, EditText editText)
	{
		return otpTextControl.isValidInput(editText);
	}

	public static void callVerifyOtp(OtpTextControl otpTextControl, String refNo, String otp, String serverUserId, String regToken)
	{
		otpTextControl.verifyOtp(refNo, otp, serverUserId, regToken);
	}

	public static SimpleDateFormat getDateFormat()
	{
		return DATE_FORMAT;
	}
}

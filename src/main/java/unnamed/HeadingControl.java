/*
 * Builds a heading row from an inflated layout, colours it from the current project or the app
 * settings, and applies JSON extras, a screen-percentage width and a colon/comma encoded style
 * string to the caption. The row is added to a tagged panel or to the root layout. Later,
 * populateControl (on the UI thread) and updateText replace the caption with the first value of a
 * result row, finding it by the control id set in createControls. For this reason, createControls
 * must run before updateText, viewVisible or viewInvisible, which read the layout fields it
 * assigns.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalix.ATTENDANCE.R;
import com.fentalix.datadesignstudio.MainActivity;
import com.fentalix.java_beans.ControlBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONObject;

public class HeadingControl extends ControlBean{

	/**
	 * Assigned the same instance as headingLayout in createControls, and transient, so neither
	 * layout is serialized with the control.
	 */
	public transient LinearLayout panelLayout;
	
	public transient LinearLayout headingLayout;
	
	@Override
	public View createControl(Context context) {
		// No view is returned here, because the heading is built and attached in createControls.
		return null;
	}

	@Override
	public void populateControl(ViewGroup parentLayout, int controlId, ArrayList<LinkedHashMap<String, String>> prxyReturnVal, MainActivity activity) {
		final ViewGroup vGroup = parentLayout;
		final ArrayList<LinkedHashMap<String, String>> vParam = prxyReturnVal;
		final int cId = controlId;
		// An empty result returns early, so populateFirstValue never calls get(0) on an empty
		// list.
		if(vParam.size() == 0) {
			return;
		}
        
		// The text change is posted to the UI thread, because views may only be modified there.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				populateFirstValue(vGroup, cId, vParam);
			}
		});   						
	}

	@Override
	public void createControls(MainActivity activity, ControlBean control,
			ViewGroup rootLayout, int backgroundColor) {
		
		this.headingLayout = (LinearLayout) LayoutInflater.from(activity)
				.inflate(R.layout.layout_heading, null);
		panelLayout = headingLayout;
		
		// For a control id of 7 the tag becomes "layout7", so the row can be found with
		// findViewWithTag.
		headingLayout.setTag("layout"+control.getControlId());
		
		View seperatorLayout = headingLayout.findViewById(R.id.heading_view);
		
		// Optional wrapper view; when present it is added instead of the heading layout
		View per = ViewUtils.wrapControlView(activity, headingLayout);
		
		// Project colours take precedence, and the app settings are used only when no project is
		// loaded.
		if(MainActivity.currentProject != null) {
			headingLayout.setBackgroundColor(MainActivity.currentProject.getCntlBgColor());
			seperatorLayout.setBackgroundColor(MainActivity.currentProject.getCntlBgStrokeColor());
		}else {
			headingLayout.setBackgroundColor(MainActivity.appSettings.getControlBgColor());
			seperatorLayout.setBackgroundColor(MainActivity.appSettings.getControlStrokeColor());
		}
		
		TextView headingCaption = (TextView)headingLayout.findViewById(R.id.headingTextView);
		LinearLayout parentHeadingLayout = (LinearLayout)headingLayout.findViewById(R.id.headingParent);
		headingCaption.setVisibility(View.VISIBLE);
		
		String originalCaption = control.getControlCaption();
		// An empty or null caption leaves the text from the inflated layout in place.
		if(originalCaption != null && StringUtils.hasValue(originalCaption)) {
			SpannableString htmlCaption = new SpannableString(originalCaption);
			headingCaption.setText(htmlCaption);
		}
		ViewStyler.applyLabelTextColor(activity,MainActivity.currentProject,headingCaption);

		//----------SET S-LABEL----------//
		ViewStyler.applyValueStyle(headingCaption,control,activity,headingLayout);

	    String extraSetting = getExtraSetting();
	    // A null setting is turned into "", so the JSON parsing below is skipped rather than
	    // failing.
	    if(extraSetting == null || extraSetting.equalsIgnoreCase(""))
	    	extraSetting = "";
	    if (!extraSetting.equalsIgnoreCase("")) 
        {
            try {
            	// For example, {"C-ALIGN":"center","SEP-REQ":"N"} centres the caption and hides
            	// the separator, and any other align value leaves the gravity unchanged.
            	JSONObject extras = new JSONObject(extraSetting);
               	if (extras.has("C-ALIGN")) {
            		String align = extras.getString("C-ALIGN");
            		if (align.equalsIgnoreCase("LEFT"))
            			headingCaption.setGravity(Gravity.LEFT);
            		else if (align.equalsIgnoreCase("CENTER"))
            			headingCaption.setGravity(Gravity.CENTER);
            		else if (align.equalsIgnoreCase("RIGHT"))
            			headingCaption.setGravity(Gravity.RIGHT);
            	}
               	
               	if (extras.has("SEP-REQ")) {
            		String sepValue = extras.getString("SEP-REQ");
            		
            		if(sepValue.equalsIgnoreCase("N"))
            		  seperatorLayout.setVisibility(View.GONE);
            		
            	}
               	
            }catch(Exception e) {
            	// Malformed JSON is logged, and any setting already applied before the exception
            	// stays in effect.
            	ErrorLogger.logException(e);
            }
        }
	    

		//----------SET S-LABEL END----------//		
		
		headingCaption.setId(control.getControlId());
		// With the id set just above, the caption can be found by findViewById(controlId) in
		// populateFirstValue and updateText.
		headingCaption.setTag(control.getControlTagName());
		
		activity.controlsById.append(control.getControlId(), control);
		
		if(control.getControlWidth() != null && StringUtils.hasValue(control.getControlWidth())) {
		DisplayMetrics metrics = ViewUtils.getDisplayMetrics(activity);
		
		// The width is a percentage of the screen width, so 1080 px with a width of "50" gives 540
		// px. A non-numeric width makes Integer.parseInt throw here.
		Integer width = (metrics.widthPixels * Integer.parseInt(control.getControlWidth())) /100;
		
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(width,LinearLayout.LayoutParams.MATCH_PARENT);
		
		headingLayout.setLayoutParams(llp);
		}
		
		// When a wrapper exists, the separator is hidden and the wrapper is added in place of the
		// heading. A named panel that is not found falls back to the root layout.
		if(per != null) {
			seperatorLayout.setVisibility(View.GONE);
			if(getPanelName() != null) {
				ViewGroup panel = (ViewGroup)rootLayout.findViewWithTag(getPanelName());
				if(panel != null) {
					panel.addView(per);
				}else {
					rootLayout.addView(per);
				}
				}else {
					rootLayout.addView(per);
				}
			}else {
				// The bare heading layout follows the same placement rule: the named panel if it
				// is found, otherwise the root.
				if(getPanelName() != null) {
					ViewGroup panel = (ViewGroup)rootLayout.findViewWithTag(getPanelName());
					if(panel != null) {
						panel.addView(headingLayout);
					}else {
						rootLayout.addView(headingLayout);
					}
					}else {
						rootLayout.addView(headingLayout);
					}
			}
		//----------ANIMATION----------//
		if(control.getAnimation()!=null&&StringUtils.hasValue(control.getAnimation()))
		{
			List<String> propertyList = new LinkedList<>();
			
			String animation = control.getAnimation();
			// Splitting on both ':' and ',' turns "SIZE:18,COLOR:#FF0000" into the tokens SIZE,
			// 18, COLOR, #FF0000.
			StringTokenizer aniToken = new StringTokenizer(animation,":,");
			int count = aniToken.countTokens();
			String tokens[] = new String[count];
			for(int i=0;i < count; i++)
			{
				tokens[i] = aniToken.nextToken();
				propertyList.add(tokens[i]);
			}	
			
			LinkedHashMap<String,String> map = new LinkedHashMap<String,String>();
			if(propertyList.size() != 0) {
				for (int i = 0; i < propertyList.size(); i++) {		
					// The ++i consumes two tokens per pass, pairing each key with the following
					// value. A repeated key keeps its first position, but its value is replaced by
					// the later one.
					map.put(propertyList.get(i).toString(), propertyList.get(++i).toString());
				}
				
				for (Object keyobj : map.keySet()) {
					String key = keyobj.toString();
					String value = map.get(key).toString();
					if (key != null && value != null) {
						if (key.equalsIgnoreCase("SIZE")) {
							// The single-argument setTextSize interprets the number in scaled
							// pixels (sp).
							headingCaption.setTextSize(Integer.parseInt(value));
						} 
						else if (key.equalsIgnoreCase("COLOR")) {
							try {
								// Only '#'-prefixed colours are applied, and a bad format from
								// Color.parseColor is caught and logged.
								if (value.charAt(0) == '#') {
									headingCaption.setTextColor(Color.parseColor(value));
								}
							} catch (Exception e) {
								ErrorLogger.logException(e);
							}

						} else if (key.equalsIgnoreCase("STYLE")) {
							value = value.trim();
							// STYLE holds three 0/1 flags for bold, italic and underline, so "101"
							// gives bold underlined text. Other lengths are ignored.
							if (value.length() == 3) {
								boolean isBold = value.charAt(0) == '1' ? true
										: false;
								boolean isItalic = value.charAt(1) == '1' ? true
										: false;
								boolean isUnderline = value.charAt(2) == '1' ? true
										: false;
	
								if (isBold) {
									headingCaption.setTypeface(null, Typeface.BOLD);
								}
								if (isItalic) {
									// This call replaces the earlier typeface, so BOLD_ITALIC is
									// chosen when both flags are set.
									headingCaption.setTypeface(null, isBold ? Typeface.BOLD_ITALIC : Typeface.ITALIC);
								}
								if (isUnderline) {
									// OR-ing keeps the paint flags already present while adding
									// the underline.
									headingCaption.setPaintFlags(headingCaption.getPaintFlags()
											| Paint.UNDERLINE_TEXT_FLAG);
								}
							}
						}else if (key.equalsIgnoreCase("ANIMATION")) {
							value = value.trim();
							// ANIMATION holds two 0/1 flags for scroll and blink, so "01" blinks
							// without scrolling.
							if(value.length() == 2)
							{
								boolean isScroll = value.charAt(0) == '1' ? true : false;
								
								boolean isBlink = value.charAt(1) == '1' ? true : false;
	
								if(isScroll){
									headingCaption.setHorizontallyScrolling(true);
									// A TextView marquee runs only while the view is selected, so
									// selecting it lets a marquee ellipsize, if the layout sets
									// one, start moving.
									headingCaption.setSelected(true);		
								}
								if(isBlink) {
									// The alpha goes from 0 to 1 over 250 ms, then reverses and
									// repeats forever, which gives the blink.
									Animation anim = new AlphaAnimation(0.0f, 1.0f);
									anim.setDuration(250); //You can manage the blinking time with this parameter
									anim.setStartOffset(20);
									anim.setRepeatMode(android.view.animation.Animation.REVERSE);
									anim.setRepeatCount(android.view.animation.Animation.INFINITE);
									headingCaption.startAnimation(anim);
								}
									
	
							}
						}
					}
				} 
			}
		}
		//----------ANIMATION END----------//
		
		if(control.getVisibility().equalsIgnoreCase("N")) {
			// A visibility of "N" hides the whole row, including the separator.
			headingLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The caption is looked up by control id in the given layout, and only the first value of the
	 * first row is used.
	 */
	public static void populateFirstValue(ViewGroup pLayout, int controlId, ArrayList<LinkedHashMap<String, String>> prxyReturnVal) {
		TextView headingCaption = (TextView)pLayout.findViewById(controlId);
		LinkedHashMap<String, String> firstValueRow = prxyReturnVal.get(0);
		
		for (Map.Entry<String, String> entry : firstValueRow.entrySet()) {
			// Because LinkedHashMap keeps insertion order, the first inserted entry supplies the
			// text and the loop stops after it.
			headingCaption.setText(entry.getValue().toString());
			break;
		}
	}
	
	@Override
	public String createInputXml(MainActivity activity, ViewGroup rootLayout, int pageId) {
		// A heading contributes no input, so the methods below return null.
		return null;
	}

	@Override
	public String readControlValue(MainActivity activity, ViewGroup rootLayout, ControlBean control) {
		return null;
	}
	
	@Override
    public String getControlValue() {
        return null;
    }
	
	 public void updateText(final ArrayList<LinkedHashMap<String, ArrayList<String>>> inputXmlParams) {
	        final int controlId = this.getControlId();
	        if (inputXmlParams.size() == 0) {
	            return;
	        }
	        // This relies on panelLayout, which createControls assigns.
	        final TextView headingCaption =  (TextView) panelLayout.findViewById(controlId);

	        for (final Map.Entry<String, ArrayList<String>> entry : inputXmlParams.get(0).entrySet()) {
	        	// The caption takes the first string of the first entry in the first parameter
	        	// map.
	        	headingCaption.setText(entry.getValue().get(0).toString());
	            break;
	        }
	    }

	@Override
	public boolean isMandatoryValid() {
		// A heading is never reported as mandatory-valid.
		return false;
	}
	
	 @Override
		public void viewVisible() {
			// Visibility is toggled on the whole heading row, so the caption and separator show or
			// hide together.
			headingLayout.setVisibility(View.VISIBLE);
		}

		@Override
		public void viewInvisible() {
			headingLayout.setVisibility(View.GONE);
		}

}

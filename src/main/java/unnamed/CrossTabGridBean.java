/*
 * Drives an editable cross-tab grid whose content lives in rows, one array of cell slot arrays per
 * grid row; createControls inflates the grid's container, attaches it and keeps it as rootView.
 * When an input cell loses focus, focusListener checks the cell's formulas through
 * evaluateFormulas, then recalculate walks up to the column's left headings and applies each
 * matching summaryRules entry, either summing down the column into a row target or calling
 * computeTotals for a column target. Totals are built as postfix token lists, evaluated by
 * FormulaEngine.evaluateRpn and written into views found by "tag#row#col" tags under rootView.
 * recalculateAll repeats this for every data cell, collectMappings turns summary headings into
 * key/value maps, and setupScrollLayout splits the view into left and right panes.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.fentalix.ATTENDANCE.R;
import com.fentalix.datadesignstudio.MainActivity;
import com.fentalix.java_beans.ControlBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class CrossTabGridBean extends ControlBean {
	
	/**
	 * One String[][] per grid row and one slot array per cell; slots as read here: [0] cell type
	 * (LH, RH, CH, DH, or null for a data cell), [1] display text, [2] summary-heading flag, [3]
	 * tag, [5] value, [7] summary-row flag, [9] space-separated rule names whose first token is
	 * skipped, [10] comma-separated validation formulas.
	 */
	public ArrayList<String[][]> rows;
	/**
	 * Each rule holds [0] a name matched case-insensitively against a heading's [9] tokens, [1]
	 * "R" for a row target or "C" for a column target, [2] the token string handed to
	 * computeTotals, and [3] the target cell's view tag "tag#row#col".
	 */
	public ArrayList<String[]> summaryRules;
	
	/**
	 * Set by createControls; every cell read and result write goes through findViewWithTag on this
	 * view, so it must be set before any recalculation.
	 */
	public transient ViewGroup rootView;
	public transient MainActivity activity;
	public transient String controlValue = "";
	public transient LinearLayout parentLayout = null;
	 	
	@Override
	public void createControls(MainActivity activity, ControlBean bean, ViewGroup container, int i) {
		
		this.activity = activity;
		LayoutInflater inflater = LayoutInflater.from(activity);
		parentLayout = (LinearLayout)inflater.inflate(R.layout.layout_grid_parent, null);
		parentLayout.setId(bean.getControlId());
		activity.controlsById.append(bean.getControlId(), bean);
		rootView = parentLayout;
		parentLayout.setTag("layout"+bean.getControlId());
		
		// The grid goes into the view tagged with the panel name when one exists under container,
		// and otherwise into container itself.
		if(getPanelName() != null){
        	ViewGroup panel = (ViewGroup)container.findViewWithTag(getPanelName());
        	if(panel != null)
        		panel.addView(parentLayout);
        	else
        		container.addView(parentLayout);
        }else{
        	container.addView(parentLayout);
        } 
		
		// A visibility of "N", in any case, hides the grid without keeping its layout space.
		if(bean.getVisibility().equalsIgnoreCase("N"))
    		parentLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Returns null; the grid's view is built in createControls instead.
	 */
	@Override
	public View createControl(Context context) {
		return null;
	}

	/**
	 * Builds one ordered map for each pairing of a null or DH cell at (i,j) with an LH above it
	 * flagged summary "Y", provided row i's nearest [7] flag at or left of j is not "Y" and the
	 * cell above that LH is CH. Keys are "tag#column" from the heading rows, and values come from
	 * row i, taking [5] or, when that is null, [1]. For example, a left-side RH column 2 tagged
	 * "7" becomes key "7#2".
	 */
	public ArrayList<LinkedHashMap<String, String>> collectMappings(MainActivity activity, LinearLayout container) {
		
		//find leaf columns prior to the summary columns
		
		ArrayList<LinkedHashMap<String,String>> finalList = new ArrayList<LinkedHashMap<String,String>>();
		
		// A grid that has received no data yet adds nothing.
		for(int i=0;rows!=null && i<rows.size();i++){ //rows
			String[][] row = rows.get(i);
			for(int j = 0;j<row.length;j++){ //cols
					
					String cellType = row[j][0]; //type LH/RH or simply null for just data
					if(cellType == null || cellType.equals("DH")){
						
						// The upward scan continues after a map is added, so one data cell can
						// yield several maps.
						for(int k = i-1;k >= 0;k--){
							String type = rows.get(k)[j][0];
							String isSummary = rows.get(k)[j][2];
							
							String currCellSummaryFlag = "";
							int a=j;
							// The flag stays "" when no cell to the left carries one, and ""
							// counts as not "Y".
							while(a >= 0){ //go towards left and find summary flag for the current data heading(cell)
								if(rows.get(i)[a][7] != null){
									currCellSummaryFlag = rows.get(i)[a][7];
									break;
								}
								a--;
							}
							
							if(isSummary != null && isSummary.equals("Y") && !currCellSummaryFlag.equals("Y") && type != null && type.equals("LH")){ //the left heading(LH) above data having this property is a summary
								LinkedHashMap<String,String> map = new LinkedHashMap<String,String>();
								
								// Left-side keys use row k's tags for the columns whose cell in
								// row k-1 is RH.
								for(int m=0;m<j;m++){ //left side RH's
									if(k > 0 && "RH".equals(rows.get(k-1)[m][0])){
										String key = rows.get(k)[m][3];
										String value = rows.get(i)[m][5];
										if(value == null)
											value = rows.get(i)[m][1];
										map.put(key+"#"+m, value);
									}
								}
								
								//CH's(Column heads)
								if(k > 0 && "CH".equals(rows.get(k-1)[j][0])){
									// Reached only when the cell just above the summary LH is CH;
									// otherwise the else below leaves the upward scan without
									// adding this map.
									for(int chs=0;chs<=k;chs++){ //for each row up to the summary LH
										String headType = rows.get(chs)[j][0];
										if(headType != null && headType.equals("CH")){
												String key = rows.get(chs)[j][3];
												String value = rows.get(chs)[j][5];
												if(value == null)
													value = rows.get(chs)[j][1];
												map.put(key+"#"+j, value);
												
										}
										else if(headType != null && headType.equals("LH")){
											// The LH spans as many columns as the row above
											// repeats its text, counted by countEqualBelow from
											// column j. With texts {"a","T","T","b"} and j=1 the
											// count is 2, so columns 1 and 2 are added.
											String[][] tempRow = rows.get(chs-1);
											String[] tempCols = new String[tempRow.length];
											for(int tempi=0;tempi<tempRow.length;tempi++)
												tempCols[tempi] = tempRow[tempi][1];
											
											int lenBelow = countEqualBelow(tempCols, tempCols[j], j);
											int st = j;
											int end = lenBelow+j;
											for(int col=st;col<end;col++){
												String key = rows.get(chs)[col][3];
												String value = rows.get(i)[col][5];
												if(value == null)
													value = rows.get(i)[col][1];
												map.put(key+"#"+col, value);
											}
											
											// The first LH reached from the top ends the header
											// walk.
											break;
										}
									}
								}
								else
									break;
								
								finalList.add(map);
							}
						}
						
					}
				}
		}
		
		return finalList;
	}

	@Override
	public String createInputXml(MainActivity activity, ViewGroup container,
			int level) {
		return null;
	}

	@Override
	public String getControlValue() {
		return controlValue;
	}

	@Override
	public boolean isMandatoryValid() {
		// Always reports the mandatory check as not satisfied.
		return false;
	}

	@Override
	public void populateControl(ViewGroup container, int level,
			ArrayList<LinkedHashMap<String, String>> ops, MainActivity activity) {
		
	}

	@Override
	public void viewVisible() {
		
	}

	@Override
	public void viewInvisible() {
		
	}

	@Override
	public String readControlValue(MainActivity activity, ViewGroup container,
			ControlBean bean) {
		return null;
	}
	
	/**
	 * Length of the run of entries equal to ref ending at startIndex, scanning left and stopping
	 * at the first mismatch. Compares by value, so equal text in separate instances counts.
	 * {"x","A","A","A"} from 3 gives 3.
	 */
	public static int countEqualAbove(String[] array, String ref, int startIndex) {
	    int count = 0;
	    int maxCount = 0;
	    for (int i = startIndex; i >= 0; i--) {
	        // The == test also lets a null ref match null entries.
	        if(array[i]==ref || (array[i] != null && array[i].equals(ref))){
	        	count++;
	        	if (count > maxCount)
		            maxCount = count;
	        }
	        else{
	        	break;
	        }
	            
	    }
	    return maxCount;
	}
	
	/**
	 * Returns the longest run of entries equal to ref anywhere from startIndex to the end; unlike
	 * countEqualAbove, a mismatch resets the count rather than stopping the scan. With
	 * {"A","B","A","A"}, ref "A" and start 0 it gives 2. equals is called on each entry, so every
	 * entry in range must be non-null.
	 */
	public static int countEqualBelow(String[] array, String ref, int startIndex) {
	    int count = 0;
	    int maxCount = 0;
	    for (int i = startIndex; i < array.length; i++) {
	        if(array[i].equals(ref)){
	        	count++;
	        }
	        else
	        	count = 0;
	        
	        if (count > maxCount)
	            maxCount = count;
	    }
	    return maxCount;
	}
	
	/**
	 * cellTag is a cell view tag "tag#row#col"; "15#4#2" means row 4, column 2.
	 */
	public void recalculate(String cellTag){
		String[] idSplit = cellTag.split("#");
		int clickedRow = Integer.parseInt(idSplit[1]);
		int clickedCol = Integer.parseInt(idSplit[2]);
		
		// Every LH in the clicked column at or above the clicked row is processed, nearest first.
		for(int i=clickedRow;i >= 0;i--){
			String cell = rows.get(i)[clickedCol][0];
			if(cell != null && cell.equals("LH")){ //Left heading
				// Shared by all rules of this heading, so after a row rule writes its target the
				// next row rule starts summing just below that target.
				int traverser = i;
				String summaryColTag = rows.get(i)[clickedCol][9]; //get the TAG
				String[] summaryColTags = summaryColTag.split(" ");
				
				// Token 0 of the heading's [9] list is skipped; the remaining tokens name rules.
				for(int v=1;v<summaryColTags.length;v++){
					for(int f=0;f<summaryRules.size();f++){
						if(summaryRules.get(f)[0].equalsIgnoreCase(summaryColTags[v])){ //when a matching tag found
							String target = summaryRules.get(f)[3];
							String operator = summaryRules.get(f)[2];
							
							String targetType = summaryRules.get(f)[1]; //R-row or C-column
						
							// Row rule: input cells below the heading in this column are read
							// until the rule's target tag is reached, and the total is written
							// there.
							if(targetType.equals("R")){
								int opCount = 0;
								List<String> operands = new ArrayList<String>();
								boolean done = false;
								
								//Traverse downward
								for(int j = traverser+1; j<rows.size();j++){ //Traverse downwards for Row type.
									opCount++;											
									// Cells are addressed with the clicked cell's own tag part.
									String currCell = idSplit[0]+"#"+j+"#"+clickedCol;
									View cellView = rootView.findViewWithTag(currCell);
									if(cellView instanceof EditText){
										EditText e = (EditText)cellView;
										String eValue = e.getText().toString();
										if(eValue.equals(""))
											eValue = "0";
										operands.add(eValue);
									
										// Values a, b and c give [a, b, +, c, +]; a single value
										// is evaluated on its own.
										if(!done && operands.size() == 2){
											operands.add("+");
											done = true;
										}
										else if(done)
											operands.add("+");
									}
									
									if(operands.size() != 0 && target.equals(currCell)){
										
										FormulaEngine formulaEngine = new FormulaEngine();
								        String result = formulaEngine.evaluateRpn(operands);
		
								        View targetView = rootView.findViewWithTag(target);
										if(targetView instanceof EditText){
											EditText et = (EditText) targetView;
											et.setText(result);
										}
										if(targetView instanceof TextView){
											TextView tv = (TextView) targetView;
											tv.setText(result);
										}
										
										
										operands.clear();
										
										traverser = j; //update the traverser to j
										break;
									}
									
								}
							}
							else if(targetType.equals("C")){
									//Col type
									String[] targetSplit = target.split("#"); //[0]-Tag, [1]-row, [2]-col
									// Only the target's column is taken from the rule; the row is
									// the clicked row.
									int target_col = Integer.parseInt(targetSplit[2]);
									computeTotals(operator, target_col, clickedRow, i);								
							} //end of "C" column type
						}
					}
				}
			}
		}
	}
	
	/**
	 * Writes column-direction totals for the clicked row into targetColIndex, then refreshes the
	 * row rules of every LH in that column at or above the clicked row. In the tagged-header
	 * branch, token 0 of summaryCols is a tag and token 1 an operator; in the untagged branch,
	 * digit tags are each followed by operators in postfix order. operands and done live across
	 * the whole upward scan, so values from several tagged header rows are combined.
	 */
	public void computeTotals(String summaryCols, int targetColIndex, int clickedRowIndex, int leftHeadRowIndex){
		List<String> operands = new ArrayList<String>();
		boolean done = false;
		
		FormulaEngine formulaEngine;
		
		String[] summaryColsSplit = summaryCols.split(" ");
		
		//Traverse upwards.
		for(int j=leftHeadRowIndex;j>=0;j--){ //Traverse upwards for Column type.
			String cell = rows.get(j)[targetColIndex][3];
			if(cell != null && !cell.equals("")){ //if node has a tag

				//finding left bound
				String[][] topRow =  rows.get(j);
				String[] top = new String[topRow.length];
				for(int i=0;i<topRow.length;i++)
					top[i] = topRow[i][1];
				// The left bound is the start of the run of equal header texts ending at the
				// target column. For texts {"x","Q","Q","Q"} and target 3, countEqualAbove gives
				// 3, so lenAbove is 2, st is 1, and columns 1 to 3 are scanned.
				int lenAbove = countEqualAbove(top, top[targetColIndex], targetColIndex)-1;
				int st = targetColIndex -lenAbove;
				int opCount = 0;
				
				for(int p = st; p<=targetColIndex;p++){
					// Rows from the tagged header down to, but not including, the clicked row.
					for(int m=j;m<clickedRowIndex;m++){
						
						
						
						String colTag = rows.get(m)[p][3];
						
						
						if(colTag != null && colTag.equals(summaryColsSplit[0])){ //1st element is the tag, 2nd gives the operator
							opCount++;													
							String currCell = summaryColsSplit[0]+"#"+clickedRowIndex+"#"+p;
							
							// A CH match is readdressed to the tag of the first LH below it in the
							// same column.
							if("CH".equals(rows.get(m)[p][0])){ //if node is CH
								//check for parents till leftHead
								for(int x=m;x<clickedRowIndex;x++){
									String parent = rows.get(x)[p][0];
									if("LH".equals(parent)){
										String leftHeadTag = rows.get(x)[p][3];
										currCell = leftHeadTag+"#"+clickedRowIndex+"#"+p;
										break;
									}
								}
							}	
							
							View cellView = rootView.findViewWithTag(currCell);
							
							if(cellView instanceof EditText){
								EditText e = (EditText)cellView;
								String eValue = e.getText().toString();
								if(eValue.equals(""))
									eValue = "0";
								
								operands.add(eValue);
							
								if(!done && operands.size() == 2){
									operands.add(normalizeOperator(summaryColsSplit[1]));
									done = true;
								}
								else if(done)
									operands.add(normalizeOperator(summaryColsSplit[1]));
							}
						}
						
						// This is evaluated again on each pass once p is the target column, so the
						// last write holds every operand collected so far.
						if(operands.size() != 0){
							if(p == targetColIndex){ //store total in the target column
								formulaEngine = new FormulaEngine();
						        String result = formulaEngine.evaluateRpn(operands);
						        String targetCellId = cell+"#"+clickedRowIndex+"#"+targetColIndex;
						        View targetView = rootView.findViewWithTag(targetCellId);
								if(targetView instanceof EditText){
									EditText et = (EditText) targetView;
									et.setText(result);
								}
								else if(targetView instanceof TextView){
									TextView tv = (TextView) targetView;
									tv.setText(result);
								}
							}
						}
					}
				}
			}
			else if(j == 0){ //Then traverse up using the tag.
				
				int tempOpCount = 0;
				boolean cellMissing = false; //set when a referenced cell view is missing
				for(int v=0;v<summaryColsSplit.length;v++){
					// Only all-digit tokens are tags, and from the second operand on, token v+1
					// supplies the operator. "12 13 + 14 -" gives [a, b, +, c, -].
					if(summaryColsSplit[v].matches("[0-9]*")){
						String[][] labelledCol = rows.get(leftHeadRowIndex);
						String currCell = "";
						String col_tag = "";
						
						// Every column of the left-heading row whose tag equals the token
						// contributes; types other than RH and LH look up the empty tag.
						for(int tag=0;tag<labelledCol.length;tag++){
							if(summaryColsSplit[v].equals(labelledCol[tag][3])){
								col_tag = labelledCol[tag][0];
								if(col_tag.equals("RH")){
									tempOpCount++;
									currCell = summaryColsSplit[v]+"#"+clickedRowIndex+"#"+tag;
								}
								else if(col_tag.equals("LH")){
									tempOpCount++;
									currCell = labelledCol[tag][3]+"#"+clickedRowIndex+"#"+tag;
								}
								else{
									currCell = "";
								}
								
								View cellView = rootView.findViewWithTag(currCell);
								
								// One missing view cancels the write below, though reading goes
								// on.
								if(cellView == null)
									cellMissing = true;
								else if(cellView instanceof EditText){
									EditText e = (EditText)cellView;
									String eValue = e.getText().toString();
									if(eValue.equals(""))
										eValue = "0";
									
									operands.add(eValue);
								
									if(!done && operands.size() == 2){
										operands.add(normalizeOperator(summaryColsSplit[v+1])); //get the next operator in the tree
										done = true;
									}
									else if(done)
										operands.add(normalizeOperator(summaryColsSplit[v+1]));
								}
							}
						}
					}
				}
				
				if(cellMissing == false && operands.size() != 0){
					formulaEngine = new FormulaEngine();
			        String result = formulaEngine.evaluateRpn(operands);
					// Row 0 has no tag here, so the target's id takes the nearest tag at or above
					// it in the column, as every data cell id does.
					String targetTag = "";
					for(int up=clickedRowIndex;up >= 0;up--){
						String upTag = rows.get(up)[targetColIndex][3];
						if(upTag != null && !upTag.equals("")){
							targetTag = upTag;
							break;
						}
					}
			        String targetCellId = targetTag+"#"+clickedRowIndex+"#"+targetColIndex;
			        View targetView = rootView.findViewWithTag(targetCellId);
					if(targetView instanceof EditText){
						EditText et = (EditText) targetView;
						et.setText(result);
					}
					else if(targetView instanceof TextView){
						TextView tv = (TextView) targetView;
						tv.setText(result);
					}
				}
			}
		}
		
		//Walk up from the clicked row and update the row summaries of each left heading in the target column
		for(;clickedRowIndex >= 0;clickedRowIndex--){
			// The parameter itself is the loop counter, stepping up from the clicked row to row 0.
			String headType = rows.get(clickedRowIndex)[targetColIndex][0];
			if(headType != null && headType.equals("LH")){
				
				//nearest tag at or above this row in the target column
				String headTag = "";
				for(int up=clickedRowIndex;up >= 0;up--){
					String upTag = rows.get(up)[targetColIndex][3];
					if(upTag != null && !upTag.equals("")){
						headTag = upTag;
						break;
					}
				}
				
				// Rule names come from this heading's [9] tokens after the first, as in
				// recalculate.
				String[] summaryTags = rows.get(clickedRowIndex)[targetColIndex][9].split(" ");
				int traverser = clickedRowIndex;
				
				for(int v=1;v<summaryTags.length;v++){
					for(int r=0;r<summaryRules.size();r++){
						String[] rule = summaryRules.get(r);
						if(rule[0].equalsIgnoreCase(summaryTags[v])){
							String target = rule[3];
							// Only "R" rules are handled here; the target row is the middle part
							// of the rule's target tag.
							int targetRow = Integer.parseInt(target.split("#")[1]);
							
							if(rule[1].equals("R")){
								List<String> rowOperands = new ArrayList<String>();
								// A target on the last row restarts the scan just below this
								// heading instead of below the previous rule's last data row.
								if(targetRow == rows.size()-1)
									traverser = clickedRowIndex;
								
								boolean added = false;
								int rowOpCount = 0;
								for(int row = traverser+1; row <= targetRow; row++){
									
									//summary flag of this row, looking left from the target column
									String rowSummaryFlag = "";
									for(int c=targetColIndex;c >= 0;c--){
										String flag = rows.get(row)[c][7];
										if(flag != null && flag.equals("Y")){
											rowSummaryFlag = "Y";
											break;
										}
									}
									
									String currCell = headTag+"#"+row+"#"+targetColIndex;
									View cellView = rootView.findViewWithTag(currCell);
									// Rows carrying a summary flag are left out of the sum;
									// traverser follows the last data row read.
									if(cellView != null && !rowSummaryFlag.equals("Y")){
										rowOpCount++;
										if(cellView instanceof TextView){ //EditText is a TextView as well
											String value = ((TextView)cellView).getText().toString();
											if(value.equals(""))
												value = "0";
											rowOperands.add(value);
											
											// The operator is token 1 of summaryCols, not one from
											// the row rule; values a, b and c give [a, b, op, c,
											// op].
											if(!added && rowOpCount%2 == 0){
												rowOperands.add(normalizeOperator(summaryColsSplit[1]));
												added = true;
											}
											else if(rowOpCount > 2)
												rowOperands.add(normalizeOperator(summaryColsSplit[1]));
										}
										traverser = row;
									}
									
									// The write happens only when the target is reached and that
									// row is itself a summary row.
									if(rowOperands.size() != 0 && target.equals(currCell) && rowSummaryFlag.equals("Y")){
										formulaEngine = new FormulaEngine();
										String result = formulaEngine.evaluateRpn(rowOperands);
										View targetView = rootView.findViewWithTag(target);
										if(targetView instanceof EditText){
											EditText et = (EditText) targetView;
											et.setText(result);
										}
										if(targetView instanceof TextView){
											TextView tv = (TextView) targetView;
											tv.setText(result);
										}
										rowOperands.clear();
										break;
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Runs recalculate for each data cell (type null), top to bottom and left to right. A cell
	 * without its own tag takes the nearest non-null, non-empty tag above it in its column, and
	 * with none the tag part is empty, as in "#3#1".
	 */
	public void recalculateAll(){
		
		for(int row=0;rows!=null && row<rows.size();row++){
			String[][] col = rows.get(row);
			for(int column=0;column<col.length;column++){ //traversing left to right
				if(col[column][0] == null){ //if data cell
					String summaryColTag = col[column][3]; //get the TAG
					
					if(summaryColTag == null || summaryColTag.equals("")){
						summaryColTag = "";
						
						for(int j=row;j >= 0;j--){ //Traverse up
							if(rows.get(j)[column][3] != null && summaryColTag.equals("")) //read TAG
								summaryColTag = rows.get(j)[column][3];								
							
						}
					}
					
					String targetCellTag = summaryColTag+"#"+row+"#"+column;
					recalculate(targetCellTag);		
				}
			}
		}
	}
	
	/**
	 * Acts only on focus loss, and the view must be an EditText tagged "tag#row#col". With
	 * formulas, every result must be exactly "true"; an empty result list counts as invalid and
	 * only sets the error. Slot [1] is written after recalculate, so totals are computed from view
	 * text.
	 */
	public View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			
			if(!hasFocus){
				String cellTag = v.getTag().toString();
				String[] idSplit = cellTag.split("#");
				int clickedRow = Integer.parseInt(idSplit[1]);
				int clickedCol = Integer.parseInt(idSplit[2]);
				
				EditText et = (EditText)v;
				ArrayList<String> val_result = evaluateFormulas(cellTag);
				
				if(val_result != null){ //If formulas exist
					//Validation is implied
					boolean done = false;
					for(int i=0;i<val_result.size();i++){
						if(val_result.get(i).equals("true")){//Validated
							done = true;
						}
						else{
							done = false;
							break;
						}
						
					}
					if(done){
						recalculate(cellTag);//Only after validation
						getRows(CrossTabGridBean.this).get(clickedRow)[clickedCol][1] = et.getText().toString();
						
						
					}
					else{
						et.setError("Invalid!");
					}
					
				//end of if formula exists
				}else{
					recalculate(cellTag);//else simply recalculate
					getRows(CrossTabGridBean.this).get(clickedRow)[clickedCol][1] = et.getText().toString();
				}
				
			}
			
		}
	};
	
	/**
	 * Returns the bean's own rows list, so writes through it change the grid data.
	 */
	public static ArrayList<String[][]> getRows(CrossTabGridBean crossTabGridBean) {
        return crossTabGridBean.rows;
    }
	
	/**
	 * Walks up the clicked column and returns null as soon as an LH there has no formula in [10],
	 * dropping results from nearer headings. Otherwise it returns one result per evaluable
	 * formula, nearest heading first. Formulas of one or two tokens produce no result.
	 */
	public ArrayList<String> evaluateFormulas(String cellTag){
		String[] idSplit = cellTag.split("#");
		int clickedRow = Integer.parseInt(idSplit[1]);
		int clickedCol = Integer.parseInt(idSplit[2]);
		
		ArrayList<String> formula_val_result = new ArrayList<String>();
		for(int i=clickedRow;i >= 0;i--){
			String cell = rows.get(i)[clickedCol][0];
			if(cell != null && cell.equals("LH")){ //Left heading
				String val_rule = rows.get(i)[clickedCol][10]; //get the FORMULA
				if(val_rule != null && !val_rule.equals("")){
					String[] multiFormulas = val_rule.split(",");
				
					//Loop till each formula found.
					for(int f=0;f<multiFormulas.length;f++){
						String formula = multiFormulas[f];
						String[] formulaSplit = formula.split(" ");
						ArrayList<String> operands = new ArrayList<String>();
						FormulaEngine formulaEngine;
						if(formulaSplit.length > 2){ //if it has 3 elements i.e. A + B
							
							for(int tag=0;tag<formulaSplit.length;tag++){
								
								// A token equal to a tag in the heading row reads that column's
								// cell on the clicked row, but only when the token is all digits;
								// the first matching column wins.
								for(int col=0;col<rows.get(i).length;col++){ //searching for the tag in the columns of this row
									String currCell = rows.get(i)[col][3];
									if(formulaSplit[tag].equals(currCell)){
										
										if(formulaSplit[tag].matches("[0-9]*")){
											currCell = currCell+"#"+clickedRow+"#"+col;
											
											View cellView = rootView.findViewWithTag(currCell);
											
											if(cellView instanceof EditText){
												EditText e = (EditText)cellView;
												String eValue = e.getText().toString();
												if(eValue.equals(""))
													eValue = "0";
												
												operands.add(eValue);
											}//end if edittext												
										}
										
										break;
									}//end if tag found
								}//end for finding tag
								
								// A bracketed token is a literal, so "[100]" gives "100"; "&lt;"
								// is the HTML escape for "<"; "+" and "S+" pass through unchanged.
								if(formulaSplit[tag].matches("\\[(.*?)\\]")){
									formulaSplit[tag] = formulaSplit[tag].substring(formulaSplit[tag].indexOf("[") + 1,
											formulaSplit[tag].indexOf("]"));
										operands.add(formulaSplit[tag]);
									}
									else if(formulaSplit[tag].equals("+")){
										operands.add(formulaSplit[tag]);
									}
									else if(formulaSplit[tag].equals("&lt;")){
										operands.add("<");
									}
									else if(formulaSplit[tag].equals("S+")){
										operands.add(formulaSplit[tag]);
									}
							}
						}
						
						// A formula is evaluated only when every token produced exactly one
						// operand; "12 [100] &lt;" yields [value, 100, <]. An unmatched tag or
						// unknown token drops the formula without a result.
						if(operands.size() == formulaSplit.length){
							formulaEngine = new FormulaEngine();
					        String result = formulaEngine.evaluateRpn(operands);
					        formula_val_result.add(result);
						}
					}
					
				}
				else{
					return null;
				}
				
			}
		}
		
		return formula_val_result;
	}
	
	/**
	 * Maps an operator token for evaluateRpn: "S+" becomes "+"; "-", "*" and "/" are kept;
	 * anything else, such as "x", falls back to "+".
	 */
	public final String normalizeOperator(String str){
		if(str.equals("S+") || str.equals("+")){
        	return "+";
        }
        else if(str.equals("-")){
        	return "-";
        }
        else if(str.equals("*")){
        	return "*";
        }
        else if(str.equals("/")){
        	return "/";
        }
        
        return "+";
	}
	
	/**
	 * Sizes the grid to full screen width and 80% of screen height, then splits it into left and
	 * right panes by weight, reading getAreaColor() as a percentage: "30%" gives the left pane 30
	 * and the right 70. Both inner layouts are emptied and a crosstab layout is inflated for each
	 * side. Needs rootView and activity from createControls.
	 */
	public void setupScrollLayout(ArrayList<LinkedHashMap<String, ArrayList<String>>> ops){
		
		rootView.setLayoutParams(new LinearLayout.LayoutParams(activity.getResources().getDisplayMetrics().widthPixels, (int)(activity.getResources().getDisplayMetrics().heightPixels*0.8)));
		
		
		//ALTER THE LAYOUT WEIGHT
		View rightPortion = rootView.findViewById(R.id.HscrollView1);
		float weight = (Float.valueOf(getAreaColor().replace("%", "")));
		
		rightPortion.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 100.0f-weight));
		((LinearLayout)rightPortion.findViewById(R.id.linear_layout_in_HScroll_View)).removeAllViews();
		
		
		View leftPortion = rootView.findViewById(R.id.HscrollViewLeft);
		leftPortion.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight));
		((LinearLayout)leftPortion.findViewById(R.id.linear_layout_in_HScroll_View_Left)).removeAllViews();
		
		LinearLayout tableRightPortion = (LinearLayout) LayoutInflater.from(rootView.getContext()).inflate(R.layout.layout_crosstab, null);
		TableLayout tableHeaderRight = (TableLayout) tableRightPortion.findViewById(R.id.tableLayoutHeader);
        TableLayout tableBodyRight = (TableLayout) tableRightPortion.findViewById(R.id.tableLayout1);
        ObservableScrollView tableScrollRight = (ObservableScrollView) tableRightPortion.findViewById(R.id.scrollVertical);
        
        LinearLayout tableLeftPortion = (LinearLayout) LayoutInflater.from(rootView.getContext()).inflate(R.layout.layout_crosstab, null);
		TableLayout tableHeaderLeft = (TableLayout) tableLeftPortion.findViewById(R.id.tableLayoutHeader);
        TableLayout tableBodyLeft = (TableLayout) tableLeftPortion.findViewById(R.id.tableLayout1);
        ObservableScrollView tableScrollLeft = (ObservableScrollView) tableLeftPortion.findViewById(R.id.scrollVertical);
		
	}
}

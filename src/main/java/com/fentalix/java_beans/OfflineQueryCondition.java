/*
 * Carries one query condition as plain strings, read by OfflineQueryBean when it writes JOIN and
 * WHERE clauses. For a join, conditionType is written before JOIN. operandValueFirst, operator and
 * operandValueSecond form the comparison, and operandTypeSecond decides how the second value is
 * quoted. nextOperator links the condition to the one after it.
 */
package com.fentalix.java_beans;

import java.io.Serializable;

@SuppressWarnings("serial")
public class OfflineQueryCondition implements Serializable {
	private String conditionType;
	private String nextOperator;
	private String operandTypeFirst;
	private String operandTypeSecond;
	private String operandValueFirst;
	private String operandValueSecond;
	/**
	 * The values like, llike and rlike get wildcard handling in WHERE clauses, and any five-letter
	 * value is written without its first letter.
	 */
	private String operator;
	private String seqNo;
	
	
	public String getConditionType() {
		return conditionType;
	}

	public String getNextOperator() {
		return nextOperator;
	}

	public String getOperandTypeFirst() {
		return operandTypeFirst;
	}

	public String getOperandTypeSecond() {
		return operandTypeSecond;
	}

	public String getOperandValueFirst() {
		return operandValueFirst;
	}

	public String getOperandValueSecond() {
		return operandValueSecond;
	}

	public String getOperator() {
		return operator;
	}
	
	public String getSeqNo() {
		return seqNo;
	}
	
	public void setConditionType(String conditionType) {
		this.conditionType = conditionType;
	}

	public void setNextOperator(String nextOperator) {
		this.nextOperator = nextOperator;
	}

	public void setOperandTypeFirst(String operandTypeFirst) {
		this.operandTypeFirst = operandTypeFirst;
	}

	public void setOperandTypeSecond(String operandTypeSecond) {
		this.operandTypeSecond = operandTypeSecond;
	}

	public void setOperandValueFirst(String operandValueFirst) {
		this.operandValueFirst = operandValueFirst;
	}

	public void setOperandValueSecond(String operandValueSecond) {
		this.operandValueSecond = operandValueSecond;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}
	
	public void setSeqNo(String seqNo) {
		this.seqNo = seqNo;
	}
}

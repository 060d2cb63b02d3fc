/*
 * Holds the meta-data of one stored query and turns it into SQL text. getGeneratedQuery walks the
 * parallel column lists to build the select list. It then builds the FROM clause from the first
 * table, JOIN clauses that pair each join condition with the tables that follow, and WHERE clauses
 * from the condition list. GROUP BY and ORDER BY parts collected along the way go at the end. The
 * result is cached in generatedQuery, so every list must be set before the first call.
 */
package com.fentalix.java_beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.StringUtils;

/**
 * Pojo class to store offline query meta-data
 * and convert it into an SQL query
 */
@SuppressWarnings ( "serial" )
public class OfflineQueryBean implements Serializable
{

	private String							formId;
	private String							queryId;
	// Column expressions in select order; columnAlias, columnAggregate and columnOrderBy are read
	// at the same index and may be shorter than this list.
	private ArrayList<String>				columnName;
	private ArrayList<String>				columnAlias;
	private String							distinct;
	private String							operation;
	// The first entry is the main table, and entry n+1 is joined by the n-th element of
	// joinConditionTypeList; tableAlias is indexed the same way.
	private ArrayList<String>				table;
	private ArrayList<String>				tableAlias;
	private ArrayList<String>				columnOrderBy;
	private ArrayList<String>				type;
	private ArrayList<String>				columnAggregate;
	// Cache of the built query, where an empty string means not yet built. Setters do not clear
	// it, so changes made after the first build are not reflected.
	private String							generatedQuery	= "";
	// WHERE conditions, chained in order by each condition's nextOperator; this list must be
	// non-null when the query is built.
	private List<OfflineQueryCondition>		conditionType;
	private List<OfflineQueryCondition>		joinConditionTypeList;


	public ArrayList<String> getColumnAggregate ()
	{
		return columnAggregate;
	}


	public ArrayList<String> getColumnAlias ()
	{
		return columnAlias;
	}


	public ArrayList<String> getColumnName ()
	{
		return columnName;
	}


	public ArrayList<String> getColumnOrderBy ()
	{
		return columnOrderBy;
	}


	public List<OfflineQueryCondition> getConditionType ()
	{
		return conditionType;
	}


	public String getDistinct ()
	{
		return distinct;
	}


	public String getFormId ()
	{
		return formId;
	}


	// Returns the cached text if present, otherwise builds it from the current lists and stores it
	// before returning.
	public String getGeneratedQuery ()
	{
		if ( ! generatedQuery.equalsIgnoreCase ( "" ) )
		{
			return generatedQuery;
		}

		StringBuilder sb_order_by = new StringBuilder ( );
		StringBuilder sb_group_by = new StringBuilder ( );
		StringBuilder sb_full_query = new StringBuilder ( );

		String column_name, agg, col_alias, table_alias;

		sb_full_query.append ( operation );
		// Any value other than N, in any case, adds DISTINCT; distinct must be non-null here.
		if ( ! distinct.equalsIgnoreCase ( "N" ) )
		{
			sb_full_query.append ( " " );
			sb_full_query.append ( "DISTINCT" );
		}

		for ( int i = 0 ; i < columnName.size ( ) ; i ++ )
		{
			// A missing entry, or a null aggregate list, counts as NONE, so aggregates may be
			// given for only the leading columns.
			try
			{
				agg = columnAggregate.get ( i );
			}
			catch ( Exception e )
			{
				agg = "NONE";
			}
			column_name = columnName.get ( i );
			// Example: operation SELECT, columns [id, amt], aggregates [NONE, SUM] and aliases
			// [ID] give SELECT id AS "ID", SUM(amt) AS "amt".
			col_alias = i < columnAlias.size ( ) ? columnAlias.get ( i ) : column_name;
			if ( ! agg.equalsIgnoreCase ( "NONE" ) )
			{
				sb_full_query.append ( " " );
				sb_full_query.append ( agg );
				sb_full_query.append ( "(" );
				sb_full_query.append ( column_name );
				sb_full_query.append ( ")" );

				// The GROUP BY list is built once, at the first aggregated column, and names all
				// non-aggregated columns; in the example above it is GROUP BY id.
				if ( sb_group_by.length ( ) == 0 )
				{
					sb_group_by = getGroupedColumnsQuery ( sb_group_by );
				}
			}
			else
			{
				sb_full_query.append ( " " );
				sb_full_query.append ( column_name );
			}
			sb_full_query.append ( " AS " );
			sb_full_query.append ( "\"" );
			sb_full_query.append ( col_alias );
			sb_full_query.append ( "\"" );

			if ( columnName.size ( ) != ( i + 1 ) )
			{
				sb_full_query.append ( "," );
			}

			if ( i < columnOrderBy.size ( ) && ! columnOrderBy.get ( i ).equalsIgnoreCase ( "NONE" ) )
			{
				String order_by;
				if ( sb_order_by.length ( ) == 0 )
				{
					sb_order_by.append ( " " );
					sb_order_by.append ( "ORDER BY" );
					sb_order_by.append ( " " );
				}
				else
				{
					sb_order_by.append ( "," );
					sb_order_by.append ( " " );
				}
				// A name containing DT in any case is wrapped in datetime() for sorting only,
				// because the select list already holds the plain name.
				if ( column_name.toUpperCase ().contains ( "DT" ) )
				{
					column_name = "datetime(".concat ( column_name ).concat ( ")" );
					order_by = column_name;
				}
				else order_by = column_name;
				sb_order_by.append ( order_by );

				String order = columnOrderBy.get ( i );
				// The order entry itself is written as the direction, e.g. amt DESC. ORDER BY goes
				// before the first sort column and a comma before each later one.
				if ( order != null && ! order.equals ( "NONE" ) && ! order.equals ( "" ) )
				{
					sb_order_by.append ( " " );
					sb_order_by.append ( order );
				}
			}

		}
		sb_full_query.append ( " FROM" );

		// Copies so that removing the main table and alias leaves the bean's own lists unchanged;
		// table must hold at least one entry.
		ArrayList<String> table = new ArrayList<String> ( this.table );
		ArrayList<String> tableAlias = this.tableAlias == null ? null : new ArrayList<String> ( this.tableAlias );
		String main_table = table.remove ( 0 );
		// A null or empty alias list leaves table_alias empty, and then no AS is written.
		try
		{
			table_alias = tableAlias.remove ( 0 );
		}
		catch ( Exception e )
		{
			table_alias = "";
		}
		sb_full_query.append ( " " );
		sb_full_query.append ( main_table );

		if ( StringUtils.isNotEmpty ( table_alias ) )
		{
			sb_full_query.append ( " AS " );
			sb_full_query.append ( table_alias );
		}

		// JOIN
		String join_table, join_table_alias;
		if ( joinConditionTypeList != null )
		{
			for ( int i = 0 ; i < joinConditionTypeList.size ( ) ; i ++ )
			{
				OfflineQueryCondition oc = joinConditionTypeList.get ( i );
				sb_full_query.append ( " " );
				sb_full_query.append ( oc.getConditionType ( ) );
				sb_full_query.append ( " " );
				sb_full_query.append ( "JOIN" );
				sb_full_query.append ( " " );
				// After the removal above, index i is the original entry i+1, so the first join
				// uses the second table; tableAlias must be non-null and long enough here.
				join_table = table.get ( i );
				sb_full_query.append ( join_table );
				join_table_alias = tableAlias.get ( i );
				// An alias equal to the literal anyType{} is treated as no alias.
				if ( ! join_table_alias.equalsIgnoreCase ( "anyType{}" ) )
				{
					sb_full_query.append ( " AS " );
					sb_full_query.append ( join_table_alias );
				}
				sb_full_query.append ( " ON" );
				String value_second;
				// The right operand is quoted as text unless it is a table field. Example: LEFT,
				// table cust, alias c, o.cid = c.id with TABLE_FIELD gives LEFT JOIN cust AS c ON
				// o.cid = c.id.
				if ( ! oc.getOperandTypeSecond ( ).equalsIgnoreCase ( "TABLE_FIELD" ) )
				{
					value_second = "'" + oc.getOperandValueSecond ( ) + "'";
				}
				else
				{
					value_second = oc.getOperandValueSecond ( );
				}
				sb_full_query.append ( " " );
				sb_full_query.append ( oc.getOperandValueFirst ( ) );
				sb_full_query.append ( " " );
				sb_full_query.append ( oc.getOperator ( ) );
				sb_full_query.append ( " " );
				sb_full_query.append ( value_second );
				// The connector is written after every join condition except the last.
				if ( joinConditionTypeList.size ( ) != ( i + 1 ) )
				{
					sb_full_query.append ( " " );
					sb_full_query.append ( oc.getNextOperator ( ) );
				}
			}
		}

		// WHERE CONDITIONS
		if ( conditionType.size ( ) > 0 )
		{
			sb_full_query.append ( " " );
			sb_full_query.append ( "WHERE" );
		}
		String value_second, op;
		boolean flag_like, flag_llike, flag_rlike;
		for ( int i = 0 ; i < conditionType.size ( ) ; i ++ )
		{
			OfflineQueryCondition oc = conditionType.get ( i );
			op = oc.getOperandTypeSecond ( );
			flag_like = oc.getOperator ( ).equalsIgnoreCase ( "like" );
			flag_llike = oc.getOperator ( ).equalsIgnoreCase ( "llike" );
			flag_rlike = oc.getOperator ( ).equalsIgnoreCase ( "rlike" );

			// FORM_FIELD, PAGECONSTANT and APPCONSTANT values become quoted tokens between tildes,
			// and the two constant kinds also take their name and @ as a prefix. like puts % on
			// both sides, llike only before and rlike only after; e.g. FORM_FIELD name with llike
			// gives '%~name~'.
			if ( op.equalsIgnoreCase ( "FORM_FIELD" ) )
			{
				if ( flag_like )
				{
					value_second = "'%~" + oc.getOperandValueSecond ( ) + "~%'";
				}
				else if ( flag_llike )
				{
					value_second = "'%~" + oc.getOperandValueSecond ( ) + "~'";
				}
				else if ( flag_rlike )
				{
					value_second = "'~" + oc.getOperandValueSecond ( ) + "~%'";
				}
				else
				{
					value_second = "'~" + oc.getOperandValueSecond ( ) + "~'";
				}
			}
			else if ( op.equalsIgnoreCase ( "PAGECONSTANT" ) )
			{
				if ( flag_like )
				{
					value_second = "'%~PAGECONSTANT@" + oc.getOperandValueSecond ( ) + "~%'";
				}
				else if ( flag_llike )
				{
					value_second = "'%~PAGECONSTANT@" + oc.getOperandValueSecond ( ) + "~'";
				}
				else if ( flag_rlike )
				{
					value_second = "'~PAGECONSTANT@" + oc.getOperandValueSecond ( ) + "~%'";
				}
				else
				{
					value_second = "'~PAGECONSTANT@" + oc.getOperandValueSecond ( ) + "~'";
				}
			}
			else if ( op.equalsIgnoreCase ( "APPCONSTANT" ) )
			{
				if ( flag_like )
				{
					value_second = "'%~APPCONSTANT@" + oc.getOperandValueSecond ( ) + "~%'";
				}
				else if ( flag_llike )
				{
					value_second = "'%~APPCONSTANT@" + oc.getOperandValueSecond ( ) + "~'";
				}
				else if ( flag_rlike )
				{
					value_second = "'~APPCONSTANT@" + oc.getOperandValueSecond ( ) + "~%'";
				}
				else
				{
					value_second = "'~APPCONSTANT@" + oc.getOperandValueSecond ( ) + "~'";
				}
			}
			else if ( op.equalsIgnoreCase ( "CONSTANT" ) )
			{
				{
					if ( flag_like )
					{
						value_second = "'%" + oc.getOperandValueSecond ( ) + "%'";
					}
					else if ( flag_llike )
					{
						value_second = "'%" + oc.getOperandValueSecond ( ) + "'";
					}
					else if ( flag_rlike )
					{
						value_second = "'" + oc.getOperandValueSecond ( ) + "%'";

					}
					else
					{
						value_second = "'" + oc.getOperandValueSecond ( ) + "'";
					}
				}

				// Here the prefix goes outside the quotes, so 'abc' becomes CONSTANT@'abc'.
				value_second = "CONSTANT@" + value_second;
			}
			else
			{
				// Any other operand type is written raw, without quotes, but still takes the like
				// wildcards.
				if ( flag_like )
				{
					value_second = "%" + oc.getOperandValueSecond ( ) + "%";
				}
				else if ( flag_llike )
				{
					value_second = "%" + oc.getOperandValueSecond ( );
				}
				else if ( flag_rlike )
				{
					value_second = oc.getOperandValueSecond ( ) + "%";
				}
				else
				{
					value_second = oc.getOperandValueSecond ( );
				}
			}
			sb_full_query.append ( " " );
			sb_full_query.append ( oc.getOperandValueFirst ( ) );
			sb_full_query.append ( " " );

			String operator = oc.getOperator ( );
			// Five-letter operators lose their first letter, so llike and rlike are written as
			// like, while the wildcards placed above carry the direction.
			if ( operator.length ( ) == 5 ) operator = operator.substring ( 1 );
			sb_full_query.append ( operator );
			sb_full_query.append ( " " );

			sb_full_query.append ( value_second );
			if ( conditionType.size ( ) != ( i + 1 ) )
			{
				sb_full_query.append ( " " );
				sb_full_query.append ( oc.getNextOperator ( ) );
			}
		}

		// GROUP AND ORDER BY
		sb_full_query.append ( sb_group_by );
		sb_full_query.append ( sb_order_by );

		generatedQuery = sb_full_query.toString ( );

		return sb_full_query.toString ( );
	}


	public List<OfflineQueryCondition> getJoinConditionTypeList ()
	{
		return joinConditionTypeList;
	}


	public String getOperation ()
	{
		return operation;
	}


	public String getQueryId ()
	{
		return queryId;
	}


	// Appends a comma-separated GROUP BY list of every column whose aggregate is missing or NONE
	// to the given empty builder, then returns that builder.
	private StringBuilder getGroupedColumnsQuery ( StringBuilder sb_group_by )
	{
		for ( int i = 0 ; i < columnName.size ( ) ; i ++ )
		{
			if ( i >= columnAggregate.size ( ) || columnAggregate.get ( i ).equalsIgnoreCase ( "NONE" ) )
			{
				if ( sb_group_by.length ( ) == 0 )
				{
					sb_group_by.append ( " " );
					sb_group_by.append ( "GROUP BY" );
					sb_group_by.append ( " " );
					sb_group_by.append ( columnName.get ( i ) );
				}
				else
				{
					sb_group_by.append ( "," );
					sb_group_by.append ( " " );
					sb_group_by.append ( columnName.get ( i ) );
				}
			}
		}
		return sb_group_by;
	}


	public ArrayList<String> getTable ()
	{
		return table;
	}


	public ArrayList<String> getTableAlias ()
	{
		return tableAlias;
	}


	public ArrayList<String> getType ()
	{
		return type;
	}


	public void setColumnAggregate ( ArrayList<String> columnAggregate )
	{
		this.columnAggregate = columnAggregate;
	}


	public void setColumnAlias ( ArrayList<String> columnAlias )
	{
		this.columnAlias = columnAlias;
	}


	public void setColumnName ( ArrayList<String> columnName )
	{
		this.columnName = columnName;
	}


	public void setColumnOrderBy ( ArrayList<String> columnOrderBy )
	{
		this.columnOrderBy = columnOrderBy;
	}


	public void setConditionType ( List<OfflineQueryCondition> conditionType )
	{
		this.conditionType = conditionType;
	}


	public void setDistinct ( String distinct )
	{
		this.distinct = distinct;
	}


	public void setFormId ( String formId )
	{
		this.formId = formId;
	}


	public void setJoinConditionTypeList ( List<OfflineQueryCondition> joinConditionTypeList )
	{
		this.joinConditionTypeList = joinConditionTypeList;
	}


	public void setOperation ( String operation )
	{
		this.operation = operation;
	}


	public void setQueryId ( String queryId )
	{
		this.queryId = queryId;
	}


	public void setTable ( ArrayList<String> table )
	{
		this.table = table;
	}


	public void setTableAlias ( ArrayList<String> tableAlias )
	{
		this.tableAlias = tableAlias;
	}


	public void setType ( ArrayList<String> type )
	{
		this.type = type;
	}
}

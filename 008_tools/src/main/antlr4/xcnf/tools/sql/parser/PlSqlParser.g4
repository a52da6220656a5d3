// Oracle select statements as XCNF view queries hold them: the select list in detail, the rest as
// far as needed to read a query through.
parser grammar PlSqlParser;

options { tokenVocab = PlSqlLexer; }

sql_select_query: with_clause? subquery SEMI? EOF;

with_clause: WITH identifier AS '(' subquery ')' (',' identifier AS '(' subquery ')')*;

subquery: subquery_basic_elements subquery_operation_part* order_by_clause?;

subquery_operation_part: (UNION ALL? | INTERSECT | MINUS) subquery_basic_elements;

subquery_basic_elements: query_block | '(' subquery ')';

query_block: SELECT (DISTINCT | UNIQUE | ALL)? selected_list (FROM table_ref (',' table_ref)*)?
    (WHERE expression)? hierarchical_clause? (GROUP BY expression (',' expression)*)? (HAVING expression)?;

selected_list: '*' | select_list_elements (',' select_list_elements)*;

select_list_elements: tableview_name '.' '*' | expression column_alias?;

table_ref: table_ref_aux join_clause*;

table_ref_aux: (tableview_name | general_element | '(' subquery ')' | PLACEHOLDER) (AS? identifier)?;

join_clause: (INNER | CROSS | NATURAL | (LEFT | RIGHT | FULL) OUTER?)? JOIN table_ref_aux
    (ON expression | USING '(' identifier (',' identifier)* ')')?;

hierarchical_clause: (START WITH expression)? CONNECT BY NOCYCLE? expression (START WITH expression)?;

order_by_clause: ORDER SIBLINGS? BY order_by_element (',' order_by_element)*;

order_by_element: expression (ASC | DESC)? (NULLS (FIRST | LAST))?;

tableview_name: identifier ('.' id_expression)? | xmltable;

xmltable: XMLTABLE '(' balanced* ')';

// any tokens with balanced parentheses, for parts that are passed over
balanced: '(' balanced* ')' | ~(LPAREN | RPAREN);

column_alias: AS? (identifier | quoted_string) | AS;

expression: logical_expression;

logical_expression: unary_logical_expression
    | logical_expression AND logical_expression
    | logical_expression OR logical_expression;

unary_logical_expression: NOT unary_logical_expression | relational_expression;

relational_expression: relational_expression ('=' | NE | '<' | '>' | LE | GE) relational_expression
    | compound_expression;

compound_expression: concatenation (IS NOT? NULL_
    | NOT? (IN '(' (subquery | expression (',' expression)*) ')'
        | BETWEEN concatenation AND concatenation
        | LIKE concatenation (ESCAPE concatenation)?))?;

concatenation: model_expression (AT (LOCAL | TIME ZONE concatenation) | interval_expression)?
    | concatenation ('*' | '/') concatenation
    | concatenation ('+' | '-') concatenation
    | concatenation '||' concatenation;

interval_expression: DAY ('(' concatenation ')')? TO SECOND ('(' concatenation ')')?
    | YEAR ('(' concatenation ')')? TO MONTH;

model_expression: unary_expression;

unary_expression: ('-' | '+' | PRIOR) unary_expression
    | CASE expression? (WHEN expression THEN expression)+ (ELSE expression)? END
    | EXISTS '(' subquery ')'
    | atom;

atom: constant
    | general_element ('(' '+' ')')?
    | '(' subquery ')'
    | '(' expression (',' expression)* ')'
    | BIND_VARIABLE
    | PLACEHOLDER;

constant: UNSIGNED_INTEGER | APPROXIMATE_NUM | quoted_string | NULL_ | (DATE | TIMESTAMP) quoted_string;

general_element: general_element_part ('.' general_element_part)*;

general_element_part: id_expression ('.' id_expression)*
    (function_argument (WITHIN GROUP '(' balanced* ')')? (OVER '(' balanced* ')')?)?;

function_argument: '(' (argument (',' argument)* order_by_clause?)? ')';

argument: '*' | (DISTINCT | ALL)? expression (AS type_spec | FROM expression)?;

type_spec: id_expression ('(' balanced* ')')?;

quoted_string: CHAR_STRING;

identifier: id_expression;

id_expression: regular_id | DELIMITED_ID;

regular_id: REGULAR_ID | AT | DATE | DAY | FIRST | LAST | LOCAL | MONTH | NOCYCLE | NULLS | SECOND | SIBLINGS
    | TIME | TIMESTAMP | WITHIN | YEAR | ZONE;

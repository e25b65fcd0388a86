/*
 * Turns an EJBQL string into an EJBQLParseTree: tokenize splits the whole text into string tokens,
 * then parseQuery walks them with the position cursor down through or, and, not, comparison and
 * operand, which append SQL text and path, param and literal pieces to the shared where Vector.
 * Since tokens, position and where are never reset, buildParseTree makes a new parser per query.
 * Every syntax error is an IllegalArgumentException carrying the query.
 */
package com.branerio.integrator.internal.parsing.ejbql;

import com.branerio.integrator.internal.parsing.EJBQLParseTree;

import java.util.Vector;

/**
 * Tokenizer and recursive-descent parser for the EJBQL subset
 * SELECT [DISTINCT] OBJECT(v) | v.attribute FROM Schema [AS] v [WHERE condition].
 */
public class EJBQLParserBase {
    /** Reserved identifiers, which cannot name a schema, variable or attribute. */
    private final static String RESERVED = " SELECT FROM WHERE DISTINCT OBJECT AS AND OR NOT LIKE IS NULL TRUE FALSE BETWEEN IN ESCAPE MEMBER OF EMPTY UNKNOWN ";

    protected String ejbql;
    protected Vector tokens = new Vector();
    /**
     * Index of the next unread token; operand steps it back once.
     */
    protected int position = 0;
    /**
     * Declared after FROM; null until parseQuery reads it.
     */
    protected String variable;
    /** WHERE pieces, in the form kept by EJBQLParseTree. */
    protected Vector where;

    protected EJBQLParserBase(String ejbql) {
        this.ejbql = ejbql;
    }

    /**
     * Parse the query; a syntax error throws an IllegalArgumentException.
     */
    public static EJBQLParseTree buildParseTree(String ejbql) {
        if (ejbql == null) {
            throw new IllegalArgumentException("No EJBQL query given");
        }
        EJBQLParserBase parser = new EJBQLParserBase(ejbql);
        parser.tokenize();
        return parser.parseQuery();
    }

    /**
     * Split the query into tokens, each kept as written: identifiers and keywords,
     * 'string' literals, numbers, ?n parameters and operators.
     */
    protected void tokenize() {
        int length = ejbql.length();
        int index = 0;
        while (index < length) {
            char c = ejbql.charAt(index);
            // index already points past c, so one-character tokens need no further step.
            int start = index++;
            if (Character.isWhitespace(c)) {
                continue;
            } else if (c == '\'') {
                // A doubled quote stands for one quote inside the literal.
                while (index < length && (ejbql.charAt(index) != '\'' || (index + 1 < length && ejbql.charAt(index + 1) == '\''))) {
                    // A doubled quote is consumed as a pair, so 'it''s' stays one token.
                    index += (ejbql.charAt(index) == '\'') ? 2 : 1;
                }
                if (index++ >= length) {
                    throw error("unterminated string literal");
                }
            } else if (Character.isJavaIdentifierStart(c) || Character.isDigit(c) || c == '?') {
                // A token starting with a digit also takes dots, so 3.5 stays one token, while
                // e.name splits into e, . and name.
                while (index < length && (Character.isJavaIdentifierPart(ejbql.charAt(index)) || (c != '?' && !Character.isJavaIdentifierStart(c) && ejbql.charAt(index) == '.'))) {
                    index++;
                }
            } else if ((c == '<' || c == '>') && index < length && (ejbql.charAt(index) == '=' || (c == '<' && ejbql.charAt(index) == '>'))) {
                index++;
            } else if ("=<>().,+-".indexOf(c) < 0) {
                throw error("unexpected character '" + c + "'");
            }
            tokens.addElement(ejbql.substring(start, index));
        }
    }

    /**
     * attribute stays null for OBJECT(v).
     */
    protected EJBQLParseTree parseQuery() {
        String attribute = null;
        expect("SELECT");
        boolean isDistinct = accept("DISTINCT");
        String selected;
        if (accept("OBJECT")) {
            expect("(");
            selected = identifier();
            expect(")");
        } else {
            selected = identifier();
            expect(".");
            attribute = identifier();
        }
        expect("FROM");
        String schema = identifier();
        accept("AS");
        variable = identifier();
        // Checked only now, after FROM declares the variable: SELECT OBJECT(e) FROM Emp x fails
        // here.
        checkVariable(selected);
        // Without WHERE, where stays null and getWhereSQL answers null.
        if (accept("WHERE")) {
            where = new Vector();
            or();
        }
        if (position < tokens.size()) {
            throw error("unexpected '" + tokens.elementAt(position) + "'");
        }
        return new EJBQLParseTree(attribute, schema, where, isDistinct);
    }

    /*
     * The condition methods append pieces to where and answer true if what they added is
     * already enclosed in parentheses. Each OR or AND group is put in parentheses, so the
     * parentheses of the query itself are not needed in the SQL.
     */

    protected boolean or() {
        int start = where.size();
        boolean grouped = and();
        // A lone operand passes through unwrapped; AND binds tighter because each OR operand is
        // parsed by and.
        if (!peek("OR")) {
            return grouped;
        }
        while (accept("OR")) {
            where.addElement(" OR ");
            and();
        }
        // e.a = 1 OR e.b = 2 becomes (A = ? OR B = ?), A and B being the mapped columns.
        return group(start);
    }

    protected boolean and() {
        int start = where.size();
        boolean grouped = not();
        if (!peek("AND")) {
            return grouped;
        }
        while (accept("AND")) {
            where.addElement(" AND ");
            not();
        }
        return group(start);
    }

    protected boolean not() {
        // NOT wraps an operand not already enclosed: NOT e.a = 1 becomes NOT (A = ?), and NOT NOT
        // e.a = 1 becomes NOT NOT (A = ?) since the inner NOT answers true.
        if (accept("NOT")) {
            where.addElement("NOT ");
            int start = where.size();
            if (!not()) {
                group(start);
            }
            return true;
        }
        if (accept("(")) {
            // The query's own parentheses are dropped; or has wrapped any OR or AND inside.
            boolean grouped = or();
            expect(")");
            return grouped;
        }
        return comparison();
    }

    /**
     * Parse a comparison, path [NOT] LIKE pattern or path IS [NOT] NULL.
     */
    protected boolean comparison() {
        // IS NULL and LIKE are allowed only after a path.
        boolean isPath = operand();
        String token = next("comparison operator");
        if (token.equalsIgnoreCase("IS") && isPath) {
            where.addElement(accept("NOT") ? " IS NOT NULL" : " IS NULL");
            expect("NULL");
        } else if ((token.equalsIgnoreCase("LIKE") || token.equalsIgnoreCase("NOT")) && isPath) {
            where.addElement(token.equalsIgnoreCase("NOT") ? " NOT LIKE " : " LIKE ");
            if (token.equalsIgnoreCase("NOT")) {
                expect("LIKE");
            }
            // peek tests only the first character here, so the pattern must be a parameter or
            // string literal.
            if (!peek("?") && !peek("'")) {
                throw error("string literal or input parameter expected after LIKE");
            }
            operand();
        } else if (" = <> < <= > >= ".indexOf(" " + token + " ") >= 0) {
            where.addElement(" " + token + " ");
            operand();
        } else {
            throw error("comparison operator expected but found '" + token + "'");
        }
        // A comparison is never enclosed, so a NOT before it adds parentheses.
        return false;
    }

    /**
     * Parse a path, input parameter or literal; answer true for a path.
     */
    protected boolean operand() {
        String token = next("operand");
        Object value;
        char c = token.charAt(0);
        try {
            if (c == '?') {
                // ?n must be at least 1, since getWhereSQL reads arguments.elementAt(n - 1); a
                // bare ?, ?0 or ?x ends as a parse error below.
                value = Integer.valueOf(token.substring(1));
                if (((Integer)value).intValue() < 1) {
                    throw new NumberFormatException();
                }
                where.addElement(new Object[] {"param", value});
                return false;
            }
            if (c == '-' || c == '+') {
                // A sign is its own token and is joined with the next: - 5 gives -5.
                token = token + next("number");
                c = token.charAt(1);
                if (!Character.isDigit(c) && c != '.') {
                    throw new NumberFormatException();
                }
            }
            if (Character.isDigit(c) || c == '.') {
                // A dot or exponent makes a Double, as for 2.5 or 1e3.
                if (token.indexOf('.') >= 0 || token.indexOf('e') >= 0 || token.indexOf('E') >= 0) {
                    value = Double.valueOf(token);
                } else {
                    value = Long.valueOf(token);
                    // Values fitting an int become Integer: 42 is Integer, 3000000000 stays Long.
                    if (((Long)value).longValue() == ((Long)value).intValue()) {
                        value = Integer.valueOf(((Long)value).intValue());
                    }
                }
            } else if (c == '\'') {
                // Drops the quotes and undoes doubled ones: 'it''s' gives it's.
                value = token.substring(1, token.length() - 1).replace("''", "'");
            } else if (token.equalsIgnoreCase("TRUE") || token.equalsIgnoreCase("FALSE")) {
                value = Boolean.valueOf(token.equalsIgnoreCase("TRUE"));
            } else {
                // Not a literal, so the token is re-read as the variable of a variable.attribute
                // path.
                position--;
                checkVariable(identifier());
                expect(".");
                where.addElement(new Object[] {"path", identifier()});
                return true;
            }
        } catch (NumberFormatException exception) {
            throw error("invalid input parameter or number '" + token + "'");
        }
        where.addElement(new Object[] {"literal", value});
        return false;
    }

    /**
     * Put the pieces added since start in parentheses.
     */
    protected boolean group(int start) {
        where.insertElementAt("(", start);
        where.addElement(")");
        return true;
    }

    protected void checkVariable(String name) {
        // Case is ignored, so OBJECT(E) matches FROM Emp e.
        if (!name.equalsIgnoreCase(variable)) {
            throw error("unknown identification variable '" + name + "'");
        }
    }

    protected String identifier() {
        String token = next("identifier");
        // Spaces around the lookup keep a name such as SEL from matching inside SELECT.
        if (!Character.isJavaIdentifierStart(token.charAt(0)) || RESERVED.indexOf(" " + token.toUpperCase() + " ") >= 0) {
            throw error("identifier expected but found '" + token + "'");
        }
        return token;
    }

    protected String next(String expected) {
        if (position >= tokens.size()) {
            // Running out names what was wanted, as in identifier expected at end of query.
            throw error(expected + " expected at end of query");
        }
        return (String)tokens.elementAt(position++);
    }

    /**
     * Answer true if the next token is the given keyword or symbol, or starts with ? or ' when given that.
     */
    protected boolean peek(String word) {
        if (position >= tokens.size()) {
            return false;
        }
        String token = (String)tokens.elementAt(position);
        // ? and ' match as prefixes since parameter and literal tokens carry more text; other
        // words must equal the whole token, ignoring case.
        return word.equals("?") || word.equals("'") ? token.startsWith(word) : token.equalsIgnoreCase(word);
    }

    protected boolean accept(String word) {
        if (peek(word)) {
            position++;
            return true;
        }
        return false;
    }

    protected void expect(String word) {
        if (!accept(word)) {
            throw error("'" + word + "' expected but found " + (position < tokens.size() ? "'" + tokens.elementAt(position) + "'" : "end of query"));
        }
    }

    /**
     * Built, not thrown; each caller throws it.
     */
    protected IllegalArgumentException error(String problem) {
        return new IllegalArgumentException("EJBQL query [" + ejbql + "]: " + problem);
    }
}

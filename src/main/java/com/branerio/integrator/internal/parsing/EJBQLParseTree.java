package com.branerio.integrator.internal.parsing;

import com.branerio.integrator.mappings.DatabaseMapping;
import com.branerio.integrator.mappings.DirectToFieldMapping;
import com.branerio.integrator.mappings.OneToOneMapping;
import com.branerio.integrator.publicinterface.Descriptor;
import com.branerio.integrator.queryframework.ObjectLevelReadQuery;

import java.util.Vector;

/**
 * A parsed EJBQL query: whether it is DISTINCT, the selected attribute (if any), the abstract schema name and
 * the WHERE condition, which is translated to SQL with every value bound.
 */
public class EJBQLParseTree {
    /** Selected attribute, or null for SELECT OBJECT(v). */
    protected String attributeName;
    protected String schemaName;

    /**
     * The WHERE condition as a list of pieces, or null when there is none. A String is SQL text;
     * an Object[] {"path", attributeName}, {"param", Integer number} or {"literal", value}
     * stands for a column or a bound value.
     */
    protected Vector where;
    /** True for SELECT DISTINCT. */
    protected boolean isDistinct;

    public EJBQLParseTree(String attributeName, String schemaName, Vector where, boolean isDistinct) {
        this.attributeName = attributeName;
        this.schemaName = schemaName;
        this.where = where;
        this.isDistinct = isDistinct;
    }

    public boolean isDistinct() {
        return isDistinct;
    }

    /**
     * Return the attribute selected by SELECT v.attribute, or null for SELECT OBJECT(v).
     */
    public String getAttributeNameForSelect(ObjectLevelReadQuery query) {
        return attributeName;
    }

    /**
     * Return the abstract schema name given after FROM.
     */
    public String getSchemaName() {
        return schemaName;
    }

    /**
     * Return the SQL of the WHERE condition, or null if there is none. Each value becomes a ?
     * and is appended to bindings: input parameter ?n takes arguments.elementAt(n - 1).
     */
    public String getWhereSQL(Descriptor descriptor, Vector arguments, Vector bindings) {
        if (where == null) {
            return null;
        }
        StringBuffer sql = new StringBuffer();
        for (int index = 0; index < where.size(); index++) {
            Object piece = where.elementAt(index);
            if (piece instanceof String) {
                sql.append(piece);
                continue;
            }
            String kind = (String)((Object[])piece)[0];
            Object value = ((Object[])piece)[1];
            if (kind.equals("path")) {
                sql.append(getFieldName(descriptor, (String)value));
                continue;
            }
            if (kind.equals("param")) {
                int number = ((Integer)value).intValue();
                if (arguments == null || number > arguments.size()) {
                    throw new IllegalArgumentException("No argument given for input parameter ?" + number + " of " + schemaName + " query");
                }
                value = arguments.elementAt(number - 1);
            }
            sql.append('?');
            bindings.addElement(value);
        }
        return sql.toString();
    }

    /**
     * Return the column mapped by a direct-to-field or one-to-one attribute.
     */
    protected String getFieldName(Descriptor descriptor, String attribute) {
        DatabaseMapping mapping = descriptor.getMappingForAttributeName(attribute);
        if (mapping instanceof DirectToFieldMapping) {
            return ((DirectToFieldMapping)mapping).getFieldName();
        }
        if (mapping instanceof OneToOneMapping) {
            return ((OneToOneMapping)mapping).getForeignKeyFieldName();
        }
        throw new IllegalArgumentException("Attribute [" + attribute + "] of " + schemaName + " is not mapped to a single column");
    }
}

/*
 * Compares a left and a right value with one of six operations, each side taken either from a path
 * into the input model or from a static attribute. During init, processAttribute turns the "type"
 * attribute into a ComparisonType and stores every other attribute; validate then enforces exactly
 * one value source per side. At evaluation time isConditionFulfilled resolves both sides and hands
 * them, with the comparison type, to the Operation given at construction. Operation keeps a
 * name-to-instance registry that its constants fill as they are created, so valueOf can map a name
 * to an operation.
 */
package de.elrelia.kba.om.datatransformer.server.transformationelements.conditions;

import de.elrelia.kba.om.datatransformer.server.AbstractTransformationProvider;
import de.elrelia.kba.om.datatransformer.server.exception.TransformationDescriptionInitialisationException;
import de.elrelia.kba.om.datatransformer.server.model.IHierarchicalDataModel;
import de.elrelia.kba.om.datatransformer.server.schema.BaseTransformationSchemaConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * Condition for comparing two different values, being on different side of the comparison and also with different
 * sources.
 * 
 * 
 */
public class Comparator extends AbstractTransformationCondition
{
	/**
	 * Set to TEXT by the constructor and replaced only when a "type" attribute is present.
	 */
	private ComparisonType compType;
	
	public static abstract class Operation
	{
		/**
		 * Static fields are initialised in source order, so this map must stay above the
		 * constants; each constant's constructor puts itself into it, and a map declared after
		 * them would still be null at that point.
		 */
		private static final Map<String, Operation> instances = new HashMap<String, Operation>();
		
		/**
		 * Private, so only the anonymous constants inside this class register; a second instance
		 * with an existing name would replace the earlier entry.
		 */
		private Operation(String name)
		{
			instances.put(name, this);
		}
		
		/**
		 * Keys are case-sensitive: "Equal" returns EQUAL, while "equal" or any unknown name
		 * returns null.
		 */
		public static Operation valueOf(String name)
		{
			return instances.get(name);
		}
		
		/**
		 * Values that are missing or not a number are compared as text, also with the numeric type.
		 */
		public abstract boolean compValues(String leftVal, String rightVal, ComparisonType cType);
		
		/**
		 * Null is not a number; otherwise anything Double.parseDouble accepts after trimming
		 * counts, so " 3.5 " is a number and "abc" is not.
		 */
		private static boolean isNumber(String value)
		{
			if(value == null)
				return false;
			try
			{
				Double.parseDouble(value.trim());
				return true;
			}
			catch(NumberFormatException e)
			{
				return false;
			}
		}
		
		public static final Operation EQUAL = new Operation("Equal")
		{
			@Override
			public boolean compValues(String leftVal, String rightVal, ComparisonType cType)
			{
				// The numeric branch is used only when both values parse; with "10" and "10.0" it
				// gives true, while the text comparison below would give false.
				if(cType == ComparisonType.NUMERIC && isNumber(leftVal) && isNumber(rightVal))
				{
					double l = Double.parseDouble(leftVal.trim());
					double r = Double.parseDouble(rightVal.trim());
					return (l == r) ? true : false;
				}
				
				// Null-safe text equality: two nulls are equal, and exactly one null is unequal.
				if(leftVal != null)
					return leftVal.equals(rightVal);
				else{
					if(rightVal == null)
						return true;
					else
						return false;
				}
			}			
		};
		
		public static final Operation NOT_EQUAL = new Operation("NotEqual")
		{
			@Override
			public boolean compValues(String leftVal, String rightVal, ComparisonType cType)
			{
				if(cType == ComparisonType.NUMERIC && isNumber(leftVal) && isNumber(rightVal))
				{
					double l = Double.parseDouble(leftVal.trim());
					double r = Double.parseDouble(rightVal.trim());
					return (l != r) ? true : false;
				}
				
				// The exact negation of EQUAL's text rule, including the null cases.
				if(leftVal != null)
					return !leftVal.equals(rightVal);
				else{
					if(rightVal != null)
						return true;
					else
						return false;
				}
			}			
		};
		
		public static final Operation GREATER = new Operation("Greater")
		{
			@Override
			public boolean compValues(String leftVal, String rightVal, ComparisonType cType)
			{
				// Order matters for mixed digits: "9" against "10" is false numerically, because 9
				// is not greater than 10, but true as text, because the character '9' sorts after
				// '1'.
				if(cType == ComparisonType.NUMERIC && isNumber(leftVal) && isNumber(rightVal))
				{
					double l = Double.parseDouble(leftVal.trim());
					double r = Double.parseDouble(rightVal.trim());
					return (l > r) ? true : false;
				}
				
				// If either side is missing the result is false, so Greater and Lower are both
				// false for a null value.
				if(leftVal != null && rightVal != null)
					return (leftVal.compareTo(rightVal) > 0) ? true : false;
				else
					return false;
			}			
		};
		
		public static final Operation GREATER_EQUAL = new Operation("GreaterEqual")
		{
			@Override
			public boolean compValues(String leftVal, String rightVal, ComparisonType cType)
			{
				if(cType == ComparisonType.NUMERIC && isNumber(leftVal) && isNumber(rightVal))
				{
					double l = Double.parseDouble(leftVal.trim());
					double r = Double.parseDouble(rightVal.trim());
					return (l >= r) ? true : false;
				}
				
				// Text ordering is String.compareTo, which compares UTF-16 character values, so
				// "B" sorts before "a".
				if(leftVal != null && rightVal != null)
					return (leftVal.compareTo(rightVal) >= 0) ? true : false;
				else
					return false;
			}			
		};
		
		public static final Operation LOWER = new Operation("Lower")
		{
			@Override
			public boolean compValues(String leftVal, String rightVal, ComparisonType cType)
			{
				if(cType == ComparisonType.NUMERIC && isNumber(leftVal) && isNumber(rightVal))
				{
					double l = Double.parseDouble(leftVal.trim());
					double r = Double.parseDouble(rightVal.trim());
					return (l < r) ? true : false;
				}
				
				// Same rules as GREATER with the sign reversed; a null side gives false.
				if(leftVal != null && rightVal != null)
					return (leftVal.compareTo(rightVal) < 0) ? true : false;
				else
					return false;
			}			
		};
		
		public static final Operation LOWER_EQUAL = new Operation("LowerEqual")
		{
			@Override
			public boolean compValues(String leftVal, String rightVal, ComparisonType cType)
			{
				if(cType == ComparisonType.NUMERIC && isNumber(leftVal) && isNumber(rightVal))
				{
					double l = Double.parseDouble(leftVal.trim());
					double r = Double.parseDouble(rightVal.trim());
					return (l <= r) ? true : false;
				}
				
				if(leftVal != null && rightVal != null)
					return (leftVal.compareTo(rightVal) <= 0) ? true : false;
				else
					return false;
			}			
		};
		
	}
	
	private Operation operation;
	
	/**
	 * isConditionFulfilled calls the operation without a null check, so a non-null operation is a
	 * precondition.
	 */
	public Comparator(Operation operation) {
		this.operation = operation;
		this.compType = ComparisonType.TEXT;
	}

	/**
	 * Called once per XML attribute before validate. The "type" attribute is consumed here and
	 * never stored, so validate and the value lookups never see it; all other attributes go to the
	 * inherited map unchanged.
	 */
	@Override
	protected void processAttribute(String attributeName, String attributeValue, AbstractTransformationProvider transformationProvider) throws TransformationDescriptionInitialisationException 
	{
		if(BaseTransformationSchemaConstants.COMPARATOR_COMPARISON_TYPE.equals(attributeName))
		{
			if(attributeValue.equals(ComparisonType.TEXT.toString()))
			{
				compType = ComparisonType.TEXT;
			}
			else if(attributeValue.equals(ComparisonType.NUMERIC.toString()))
			{
				compType = ComparisonType.NUMERIC;
			}
			else
				throw new TransformationDescriptionInitialisationException("Unknown ComparisonType '" + attributeValue + "' for Condition set!");
		}
		else
			super.processAttribute(attributeName, attributeValue, transformationProvider);
	}
	
	/**
	 * Runs after all attributes and children are processed, so both sides are fully known. For
	 * example, staticValueLeft="5" with sourcePathRight="a/b" passes, while setting both
	 * staticValueLeft and sourcePathLeft fails.
	 */
	@Override
	protected void validate() throws TransformationDescriptionInitialisationException {
		//check that exactly one value source is set per side
		String sourceLeft = super.attributes.get(BaseTransformationSchemaConstants.COMPARATOR_SOURCEPATH_LEFT);
		String staticLeft = super.attributes.get(BaseTransformationSchemaConstants.COMPARATOR_STATICVALUE_LEFT);
		
		if(sourceLeft == null && staticLeft == null)
		{
			throw new TransformationDescriptionInitialisationException("One of the attributes '" +
					BaseTransformationSchemaConstants.COMPARATOR_SOURCEPATH_LEFT + "' or '" +
					BaseTransformationSchemaConstants.COMPARATOR_STATICVALUE_LEFT + "' must be set.");
		}
		
		if(sourceLeft != null && staticLeft != null)
		{
			throw new TransformationDescriptionInitialisationException("Only One of the attributes '" +
					BaseTransformationSchemaConstants.COMPARATOR_SOURCEPATH_LEFT + "' or '" +
					BaseTransformationSchemaConstants.COMPARATOR_STATICVALUE_LEFT + "' can be set - not both.");
		}
		
		String sourceRight = super.attributes.get(BaseTransformationSchemaConstants.COMPARATOR_SOURCEPATH_RIGHT);
		String staticRight = super.attributes.get(BaseTransformationSchemaConstants.COMPARATOR_STATICVALUE_RIGHT);

		if(sourceRight == null && staticRight == null)
		{
			throw new TransformationDescriptionInitialisationException("One of the attributes '" +
					BaseTransformationSchemaConstants.COMPARATOR_SOURCEPATH_RIGHT + "' or '" +
					BaseTransformationSchemaConstants.COMPARATOR_STATICVALUE_RIGHT + "' must be set.");
		}
		
		if(sourceRight != null && staticRight != null)
		{
			throw new TransformationDescriptionInitialisationException("Only One of the attributes '" +
					BaseTransformationSchemaConstants.COMPARATOR_SOURCEPATH_RIGHT + "' or '" +
					BaseTransformationSchemaConstants.COMPARATOR_STATICVALUE_RIGHT + "' can be set - not both.");
		}
	}

	@Override
	public <T> boolean isConditionFulfilled(IHierarchicalDataModel<T> inputData) 
	{
		// The left side is resolved before the right; whatever the model returns for a path, null
		// included, reaches compValues, whose null rules then apply.
		return operation.compValues(getCompareValueLeft(inputData),
				getCompareValueRight(inputData), compType);
	}
	
	/**
	 * The source path wins when present; validate guarantees that only one of the two attributes
	 * is set, so the static value is used only when no path exists.
	 */
	private <T> String getCompareValueLeft(IHierarchicalDataModel<T> inputData)
	{
		String sourcePath = super.attributes.get(BaseTransformationSchemaConstants.COMPARATOR_SOURCEPATH_LEFT);
		if(sourcePath != null)
			return inputData.getNodeValue(sourcePath);
		else
			return super.attributes.get(BaseTransformationSchemaConstants.COMPARATOR_STATICVALUE_LEFT);
	}
	
	private <T> String getCompareValueRight(IHierarchicalDataModel<T> inputData)
	{
		String sourcePath = super.attributes.get(BaseTransformationSchemaConstants.COMPARATOR_SOURCEPATH_RIGHT);
		if(sourcePath != null)
			return inputData.getNodeValue(sourcePath);
		else
			return super.attributes.get(BaseTransformationSchemaConstants.COMPARATOR_STATICVALUE_RIGHT);
	}
	
	/**
	 * toString returns the schema spelling rather than the constant name, and processAttribute
	 * compares attribute values against it.
	 */
	private enum ComparisonType
	{
		TEXT(BaseTransformationSchemaConstants.COMPARATOR_COMPARISON_TYPE_TEXT),
		NUMERIC(BaseTransformationSchemaConstants.COMPARATOR_COMPARISON_TYPE_NUMERIC);
		
		private String compType = null;
		
		ComparisonType(String type)
		{
			this.compType = type;
		}
		
		@Override
		public String toString()
		{
			return compType;
		}
	}

}

/*
 * Holds, as string constants, the element names, attribute names and enumerated attribute values
 * of the transformation-description XML and of the include-repository XML, so every reader of
 * those documents uses one spelling. Being interface fields, all of them are implicitly public,
 * static and final. Comparator reads the comparison attribute names and type values from here, and
 * AbstractTransformationCondition reads the condition's source attribute name. Some constants
 * share a string, so looking up either one in an attribute map finds the same entry.
 */
package de.elrelia.kba.om.datatransformer.server.schema;

public interface BaseTransformationSchemaConstants {

	/**
	 * Namespace URI of the transformation-description elements; the inclusion elements use the
	 * separate INCLUSION_SCHEMA_NAMESPACE further down.
	 */
	String	BASETRANSFORMATION_SCHEMA_NAMESPACE							= "http://www.elrelia.de/transformer/BaseTransformationSchema";

	/**
	 * 
	 * Conditions
	 * 
	 */
	String	ISMEMBER_NAME												= "IsMember";
	/**
	 * Condition element names, kept next to ISMEMBER_NAME; XML names are case-sensitive, so these
	 * exact spellings are what the description must use.
	 */
	String	ISNOTMEMBER_NAME											= "IsNotMember";
	String	ISEXISTING_NAME												= "IsExisting";
	String	ISNOTEXISTING_NAME											= "IsNotExisting";

	/**
	 * 
	 * Templates and Mappings
	 * 
	 */
	String	ELEMENTMAPPING_NAME											= "ElementMapping";
	String	ATTRIBUTEMAPPING_NAME										= "AttributeMapping";
	String	CURRENT_DATETIMEMAPPING_NAME								= "CurrentDateTimeMapping";

	/**
	 * 
	 * Output Data Buffers
	 * 
	 */
	String	DATABUFFERWRITER_NAME										= "DataBufferWriter";
	String	DATABUFFERCOUNTER_NAME										= "DataBufferCounter";

	/**
	 * 
	 *********************************************************************************
	 * 
	 * Conditions
	 * 
	 */

	/* AbstractTransformationCondition */
	String	ABSTRACTTRANSFORMATIONCONDITION_ATTRNAME_SOURCEATTRNAME		= "sourceAttrName";

	/**
	 * 
	 *********************************************************************************
	 * 
	 * Transformation-Templates
	 * 
	 */
	String	ABSTRACTTRANSFORMATIONTEMPLATE_ATTRNAME_EXTENDS				= "extends";
	/**
	 * Attribute names shared by template elements; TemplateConditions is capitalised like an
	 * element name, unlike the other attribute names.
	 */
	String	ABSTRACTTRANSFORMATIONTEMPLATE_ATTRNAME_SOURCEWORKINGPATH	= "sourceWorkingPath";
	String	ABSTRACTTRANSFORMATIONTEMPLATE_ATTRNAME_TEMPLATECONDITIONS	= "TemplateConditions";

	/**
	 * 
	 *********************************************************************************
	 * 
	 * Mappings (diverse)
	 * 
	 */

	/* AbstractMapping */
	String	ABSTRACTMAPPING_ATTRNAME_SOURCEATTRIBUTENAME				= "sourceAttrName";
	/**
	 * The source attribute name above has the same string "sourceAttrName" as
	 * ABSTRACTTRANSFORMATIONCONDITION_ATTRNAME_SOURCEATTRNAME, so mappings and conditions read the
	 * same XML attribute.
	 */
	String	ABSTRACTMAPPING_ATTRNAME_TARGETNAME							= "targetName";
	String	ABSTRACTMAPPING_ATTRNAME_FORMATTER							= "formatter";
	String	ABSTRACTMAPPING_ATTRNAME_DECODING							= "decoding";
	String	ABSTRACTMAPPING_ATTRNAME_STATICVALUE						= "staticValue";
	String	ABSTRACTMAPPING_ATTRNAME_DEFAULTVALUE						= "defaultValue";

	/* DataBufferWriter */
	String	DATABUFFERWRITER_ATTRNAME_KEYVALUENAME						= "keyValue";
	/**
	 * Same strings as the AbstractMapping decoding and formatter names, so a writer element uses
	 * the same attribute spelling as a mapping.
	 */
	String	DATABUFFERWRITER_ATTRNAME_DECODING							= "decoding";
	String	DATABUFFERWRITER_ATTRNAME_FORMATTER							= "formatter";

	/* DataBufferCounter */
	String	DATABUFFERCOUNTER_ATTRNAME_KEYVALUENAME						= "keyValue";
	String	DATABUFFERCOUNTER_ATTRNAME_FUNCTION							= "function";
	String	DATABUFFERCOUNTER_ATTRNAME_FUNCTIONPARAM					= "functionParam";
	/**
	 * Values grouped with the DataBufferCounter function attribute; they are lower-case, unlike
	 * the upper-case enum values below.
	 */
	String	DATABUFFERCOUNTER_FUNCTION_INIT								= "init";
	String	DATABUFFERCOUNTER_FUNCTION_INCREMENT						= "increment";
	String	DATABUFFERCOUNTER_FUNCTION_DECREMENT						= "decrement";

	/* AttributeMapping attribute */
	String	ATTRIBUTEMAPPING_ATTRNAME_PREFIX							= "prefix";
	String	ATTRIBUTEMAPPING_ATTRNAME_SUFFIX							= "suffix";

	/* CurrentDateTimeMapping attribute */
	String	CURRENTDATETIME_ATTRNAME_OUTPUTNODETYPE						= "outputType";

	/* ElementMapping attribute */
	String	ELEMENTMAPPING_ATTRNAME_OUTPUTVALUENODETYPE					= "outputValueType";

	/* IsMember attribute */
	String	ISMEMBER_ATTRNAME_VALUE										= "value";

	/* Enum "outputType" for CurrentDateTimeMapping */
	String	ENUM_OUTPUTNODETYPE_ELEMENT									= "ELEMENT";
	String	ENUM_OUTPUTNODETYPE_ATTRIBUTE								= "ATTRIBUTE";

	/* Enum "outputValueType" for ElementMapping */
	String	ENUM_OUTPUTVALUENODETYPE_TEXT								= "TEXT";
	String	ENUM_OUTPUTVALUENODETYPE_CDATA								= "CDATA";
	
	/* Comparison Attributes */
	String COMPARATOR_SOURCEPATH_LEFT = "sourcePathLeft"; 
	/**
	 * Comparator.validate requires exactly one of sourcePathLeft and staticValueLeft, and likewise
	 * exactly one of the two right-hand attributes.
	 */
	String COMPARATOR_STATICVALUE_LEFT = "staticValueLeft"; 
	String COMPARATOR_SOURCEPATH_RIGHT = "sourcePathRight"; 
	String COMPARATOR_STATICVALUE_RIGHT = "staticValueRight";
	/**
	 * The "type" attribute is taken over by Comparator.processAttribute and never stored in the
	 * attribute map; any value other than the two below makes init fail.
	 */
	String COMPARATOR_COMPARISON_TYPE = "type";
	
	/* Comparison type values */
	String COMPARATOR_COMPARISON_TYPE_TEXT = "text";
	/**
	 * Matched with equals, so the value must be exactly "text" or "numeric"; "Numeric" is
	 * rejected.
	 */
	String COMPARATOR_COMPARISON_TYPE_NUMERIC = "numeric";

	/**
	 * 
	 *********************************************************************************
	 * 
	 * Inclusion
	 * 
	 */
	String	INCLUSION_SCHEMA_NAMESPACE									= "http://www.elrelia.de/transformer/BaseInclusionSchema";

	/* Include */
	String	INCLUSION_INCLUDE_ELEMENTNAME								= "Include";
	/**
	 * Attribute names of the Include element, which belong to the inclusion namespace rather than
	 * the base transformation namespace.
	 */
	String	INCLUSION_INCLUDE_FILEID_ATTRNAME							= "fileID";
	String	INCLUSION_INCLUDE_FILENAME_ATTRNAME							= "fileName";
	String	INCLUSION_INCLUDE_FILEIDREF_ATTRNAME						= "fileIDRef";
	String	INCLUSION_INCLUDE_PARTIDREF_ATTRNAME						= "partIDRef";

	/* Assign */
	String	INCLUSION_ASSIGN_ELEMENTNAME								= "Assign";
	String	INCLUSION_ASSIGN_VARIABLE_ATTRNAME							= "variable";
	String	INCLUSION_ASSIGN_VALUE_ATTRNAME								= "value";

	/* IncludeRepository */
	String	INCLUSION_FILE_ROOT_ELEMENTNAME								= "TransformationIncludeRepository";
	/**
	 * Parts sit inside the repository root element and carry their identifier in the "id"
	 * attribute.
	 */
	String	INCLUSION_FILE_PART_ELEMENTNAME								= "Part";
	String	INCLUSION_FILE_PARTID_ATTRNAME								= "id";

}

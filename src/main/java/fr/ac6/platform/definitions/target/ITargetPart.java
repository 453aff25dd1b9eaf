package fr.ac6.platform.definitions.target;

import java.util.Map;

/**
 * This interface represents a part of a target
 * 
 *
 */
public interface ITargetPart {

	/**
	 * Gets the type of the target
	 * 
	 * @return TargetPart type
	 */
	String getTargetType();
	
	/**
	 * Compares a type with the TargetPart type
	 * 
	 * @param type to compare with TargetPart type
	 * 
	 * @return <code>true</code> if the type is the same; <code>false</code> if not
	 */
	boolean isTargetType(String type);
	
	/**
	 * 
	 * @return TargetPart name
	 */
	String getName();
	
	/**
	 * 
	 * Sets the name of this TargetPart
	 * 
	 * @param name of TargetPart
	 */
	void setName(String name);

	/**
	 * 
	 * @return Properties' hash {key : value...}
	 */
	Map<String, String> getProperties();
	
	/**
	 * 
	 * Sets the TargetPart properties
	 * 
	 * @param properties map
	 */
	void setProperties(Map<String, String> properties);
	
}

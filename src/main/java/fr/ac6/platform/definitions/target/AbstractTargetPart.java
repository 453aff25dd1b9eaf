package fr.ac6.platform.definitions.target;

import java.util.HashMap;
import java.util.Map;

/**
 * This class represents a part of the target.<br>
 * Use an inherited class such as {@link Machine}.
 * 
 *
 */
public abstract class AbstractTargetPart implements ITargetPart {

	/**
	 * Basic TargetPart name
	 */
	private String name;
	
	/**
	 * Basic TargetPart properties map
	 */
	private Map<String, String> propMap;
	
	/**
	 * Default constructor
	 */
	public AbstractTargetPart() {
		setProperties(new HashMap<String, String>());
	}
	
	
	/**
	 * 
	 * Constructor supplying the TargetPart name
	 * 
	 * @param name Name
	 */
	
	public AbstractTargetPart(String name) {
		this();	// Call the other constructor
		setName(name);
		
		// Set the name property (eg. "<target_type> = <name>")
		getProperties().put(getTargetType(), getName());
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public void setName(String name) {
		this.name = name;
	}
	
	@Override
	public Map<String, String> getProperties() {
		return propMap;
	}
	
	@Override
	public void setProperties(Map<String, String> map) {
		this.propMap = map;
	}
	
	@Override
	public boolean isTargetType(String targetType) {
		return getTargetType().equals(targetType);
	}
	
	@Override
	public abstract String getTargetType();

}

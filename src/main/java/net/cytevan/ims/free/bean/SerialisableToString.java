package net.cytevan.ims.free.bean;

/**
 * Represents a class whose instances can be serialised to a string, generally for purposes of
 * transport or storage.
 * 
 * Classes implementing this interface should have a static method named <code>deSerialiseToObject
 * </code> that receives an argument of class <code>java.lang.String</code> and returns an instance of the
 * calling class. Because Java doesn't allow static methods to be inherited, we can't declare against
 * the interface that this method be implemented.
 * 
 */
public interface SerialisableToString
{
	/**
	 * Serialises the current object instance to a string.
	 * The implementing class should ensure that all its fields are serialised, so as to be available
	 * for de-serialisation using the <code>deSerialiseToObject()</code> method.
	 * Include version information for each class implementing this interface, so as to ensure
	 * backward compatibility.
	 *  
	 * @return The serialised string.
	 */
	public String serialiseToString();
}

package osp.Utilities;

/**

   This exception is thrown when a section of the OSP parameters is
   not found.

*/
public class ParameterNotFoundException extends ParameterException 
{

    /**
     * Only a section is known here, so the parameter gets a fixed "<No Value>" text.
     */
    public ParameterNotFoundException(String s) 
    {
	section = s;
	parameter = new String("<No Value>");
	message = new String("OSP parameter section not found exception");
    }

}

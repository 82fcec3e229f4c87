/*
 * Records which section and parameter were not found, together with a fixed message.
 */
package osp.Utilities;

public class ParamNotFoundException extends ParameterException{
   
    public ParamNotFoundException(String section, String parameter){
	this.section = section;
	this.parameter = parameter;
	this.message = new String("OSP parameter not found exception");
    }    
}

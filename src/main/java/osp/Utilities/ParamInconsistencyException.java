/*
 * Checked exception holding a caller-supplied detail, which describe prints below a fixed header
 * line.
 */
package osp.Utilities;

public class ParamInconsistencyException extends Exception{

    public String detail;
    public String header;

    public ParamInconsistencyException(String detail){
	this.detail = detail;
	this.header = new String("OSP Parameter inconsistency exception");
    }

    public String describe(){
	return(header+":\n"+detail);
    }
}

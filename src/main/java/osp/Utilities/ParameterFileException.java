/*
 * Parameter exception carrying a free-text message, which describe() returns alone.
 */
package osp.Utilities;

public class ParameterFileException extends ParameterException {

    public ParameterFileException(String msg) {
        this.message = msg;
    }
    
    @Override
    public String describe() {
        return message;
    }
}

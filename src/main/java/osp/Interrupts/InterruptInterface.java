package osp.Interrupts;

/**
   Interrupt interface that should be implemented by handlers
*/

public
interface InterruptInterface {
    /**
     * Interrupts.interrupt() calls this when the vector's type selects this handler.
     */
    public void handleInterrupt();
}

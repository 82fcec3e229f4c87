package osp.Hardware;

import osp.IFLModules.IflThreadCB;
import osp.Interrupts.InterruptVector;
import osp.Interrupts.Interrupts;
import osp.Utilities.DebugOut;
import osp.Utilities.GlobalVariables;

/**
	CPU representation in system memory.
*/
public class CPU extends GlobalVariables {

	public CPU() {
	}

	public static void iflInit() {
	}

	/**
		Description:
		Generate an interrupt and store its type in the
		InterruptVector.
		Then this method invokes the Interrupt Handling routines.
	*/
	public static void interrupt(int interruptType) {
		
		// Only types 0 to 3 are accepted; anything else is logged and dropped before tracing.
		if ((interruptType > 3) || (interruptType < 0)) {
			DebugOut.print("osp.Hardware.CPU", "Invalid interrupt type: " + interruptType);
			return; // Safe exit
		}

		IflThreadCB.enableDispatch("osp.Hardware.CPU",
				  "In interrupt(" +
				  printableInterrupt(interruptType) + ")", true,
				  "interrupt is about to occur");
		// Execute interrupt() directly and treat this
		// block as atomic
		synchronized(Thread.currentThread()) {
			// Interrupts reads the type from the shared InterruptVector, so it must be set first.
			InterruptVector.setInterruptType(interruptType);
			// Create new Interrupts object and call the interrupt
			// routines for the given interrupt type.
			new Interrupts().interrupt();
			IflThreadCB.verifyDispatched("After interrupt("
						 +printableInterrupt(interruptType)+")");
		}
	}
}

/*
 * Exercises OperationList with AddOp, which adds to a shared counter. It covers undo, redo and
 * repeat, dirty tracking against the saved point, and a finish handler registered for one
 * operation.
 */
package jp.drarelor.tarp.desktop.op;

import junit.framework.TestCase;

public class OperationListTest extends TestCase {

	private int value;
	private int dirtyEvents;

	/** Adds an amount to value; repeating adds it again. */
	private class AddOp implements Operation {
		private int amount;

		AddOp(int amount) {
			this.amount = amount;
		}

		public void execute(OnFinishHandler handler) {
			value += amount;
			handler.finished(this);
		}

		public void undo(OnFinishHandler handler) {
			value -= amount;
			handler.finished(this);
		}

		public Operation createRepeat() {
			return new AddOp(amount);
		}
	}

	public void testUndoRedoRepeat() {
		OperationList list = new OperationList();
		list.execute(new AddOp(2));
		list.execute(new AddOp(3));
		list.undo();
		// Undoing 3 from 5 leaves 2. Repeat is expected to be unavailable right after an undo.
		assertEquals(2, value);
		assertFalse(list.canRepeat());
		list.redo();
		assertEquals(5, value);
		list.repeat();
		// Repeat runs createRepeat's new AddOp(3): 5 + 3 = 8. Four undos then remove 3, 3 and 2,
		// and the fourth finds nothing left.
		assertEquals(8, value);
		for (int i = 0; i < 4; i++)
			list.undo();
		assertEquals(0, value);
	}

	public void testDirtyFollowsSavedState() {
		OperationList list = new OperationList();
		list.addOperationListListener(new OperationListListener() {
			public void propertyChanged(OperationList opList, int prop) {
				dirtyEvents++;
			}
		});
		list.execute(new AddOp(1));
		assertTrue(list.isDirty());
		list.setSaved();
		list.undo();
		assertTrue(list.isDirty());
		list.redo();
		assertFalse(list.isDirty());
		// Four notifications, one for each call that flips isDirty: execute, setSaved, undo and
		// redo.
		assertEquals(4, dirtyEvents);
		// saved state lost once a new branch replaces it
		list.undo();
		list.execute(new AddOp(5));
		list.undo();
		assertTrue(list.isDirty());
	}

	public void testFinishHandlerAndUndoDisabled() {
		OperationList list = new OperationList();
		list.reset(false);
		Operation op = new AddOp(1);
		list.addOperationFinishHandler(op, new Operation.OnFinishHandler() {
			public void finished(Operation finished) {
				value += 10;
			}
		});
		list.execute(op);
		list.undo();
		// Undo does not take the 1 back here. The 11 is 1 from the op plus 10 from its finish
		// handler.
		assertEquals(11, value);
		assertTrue(list.isDirty());
	}
}

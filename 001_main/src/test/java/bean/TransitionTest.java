/*
 * Checks that a Transition is refused between objects of different service types or classes, each
 * refusal with its own message.
 */
package bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class TransitionTest {

	@Test
	public void transitionRefusesObjectsOfDifferentServiceTypesOrClasses() {
		TransitionException e = assertThrows(TransitionException.class,
				() -> new Transition(new Deal("D1", "prepaid"), new Deal("D2", "postpaid")));
		assertEquals("From and to object have different service types", e.getMessage());
		// Both objects are prepaid, so only the class difference, a deal against a plan, is left
		// to refuse.
		e = assertThrows(TransitionException.class,
				() -> new Transition(new Deal("D1", "prepaid"), new Plan("P1", "prepaid")));
		assertEquals("From and to object have different class types", e.getMessage());
	}
}

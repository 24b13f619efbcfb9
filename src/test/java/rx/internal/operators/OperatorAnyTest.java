/*
 * Checks that RxJava 1's exists and isEmpty give the right answers. It first confirms that the
 * class rx.internal.operators.OperatorAny$1 is loaded from the project's target/classes folder,
 * not from a jar. It then checks results for a match, no match and an empty source, and that an
 * exception thrown by the predicate reaches the subscriber as an error with no value.
 */
package rx.internal.operators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import rx.Observable;
import rx.observers.TestSubscriber;

/** J19: RxJava 1's exists/isEmpty answer through the project's OperatorAny$1. */
public class OperatorAnyTest {

    @Test
    public void existsAndIsEmptyAnswerThroughTheProjectsSubscriber() throws Exception {
        // The code source of the loaded class gives the folder or jar it came from, as a path.
        String from = Class.forName("rx.internal.operators.OperatorAny$1")
                .getProtectionDomain().getCodeSource().getLocation().getPath();
        // On failure, the message shows where the class was actually loaded from.
        assertTrue(from, from.endsWith("/target/classes/"));

        assertTrue(Observable.just(1, 2, 3).exists(x -> x == 2).toBlocking().single());
        assertFalse(Observable.just(1, 2, 3).exists(x -> x == 5).toBlocking().single());
        // An empty source has no item that can match, so exists emits false.
        assertFalse(Observable.<Integer>empty().exists(x -> true).toBlocking().single());
        assertTrue(Observable.empty().isEmpty().toBlocking().single());
        assertFalse(Observable.just(1).isEmpty().toBlocking().single());
    }

    @Test
    public void aFailingPredicateEndsInAnError() {
        TestSubscriber<Boolean> subscriber = new TestSubscriber<>();
        // The predicate throws on the first item, so no answer can be produced.
        Observable.just(1).exists(x -> { throw new IllegalStateException("boom"); }).subscribe(subscriber);
        subscriber.assertNoValues();
        // The error delivered is the exception the predicate threw.
        assertEquals("boom", subscriber.getOnErrorEvents().get(0).getMessage());
    }
}

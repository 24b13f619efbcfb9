/*
 * Subscriber behind an "any"-style operator. It tests each upstream item with the parent's
 * predicate and hands one boolean to the child through a SingleDelayedProducer. The done flag
 * ensures at most one outcome, whether a value or an error, reaches the child.
 */
package rx.internal.operators;

import rx.Subscriber;
import rx.exceptions.Exceptions;
import rx.internal.producers.SingleDelayedProducer;
import rx.plugins.RxJavaHooks;

final class OperatorAny$1 extends Subscriber<Object> {

    boolean done;

    boolean hasElements;

    final OperatorAny parent;

    final SingleDelayedProducer producer;

    final Subscriber child;

    OperatorAny$1(OperatorAny operatorAny, SingleDelayedProducer singleDelayedProducer, Subscriber subscriber) {
        parent = operatorAny;
        producer = singleDelayedProducer;
        child = subscriber;
    }

    @Override
    public final void onNext(Object obj) {
        if (!this.done) {
            this.hasElements = true;
            try {
                // The first item that passes the predicate decides the result as !returnOnEmpty,
                // so returnOnEmpty false yields true. unsubscribe then stops further upstream
                // items.
                if (!(Boolean) this.parent.predicate.call(obj)) {
                    return;
                }
            } catch (Throwable th) {
                // A predicate failure is handed to Exceptions.throwOrReport with this subscriber
                // and the failing item, and processing of that item stops.
                Exceptions.throwOrReport(th, this, obj);
                return;
            }
            this.done = true;
            this.producer.setValue(!this.parent.returnOnEmpty);
            unsubscribe();
        }
    }

    @Override
    public final void onError(Throwable th) {
        // Once a value has been set, the child must not also get an error, so a late error goes to
        // the global RxJavaHooks handler instead.
        if (this.done) {
            RxJavaHooks.onError(th);
            return;
        }
        this.done = true;
        this.child.onError(th);
    }

    @Override
    public final void onCompleted() {
        if (!this.done) {
            this.done = true;
            // Completing without a match gives false if items arrived, or returnOnEmpty if the
            // source was empty. For example, an empty source with returnOnEmpty true yields true.
            if (this.hasElements) {
                this.producer.setValue(false);
            } else {
                this.producer.setValue(this.parent.returnOnEmpty);
            }
        }
    }
}

/*
 * Wraps a subscribe action of type CompletableOnSubscribe. The constructor is private, so
 * instances come only from within this class: COMPLETE and NEVER. Each constant's action ignores
 * its argument and only obtains an already-unsubscribed subscription, which is then discarded.
 */
package rx;

import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.Subscriptions;

public final class Completable {

  static final Completable COMPLETE = new Completable(new CompletableOnSubscribe() {
    @Override
    public final void call(Object obj) {
      Subscriptions.unsubscribed();
    }
  });
  static final Completable NEVER = new Completable(new CompletableOnSubscribe() {
    @Override
    public final void call(Object obj) {
      Subscriptions.unsubscribed();
    }
  });
  private final CompletableOnSubscribe onSubscribe;

  private Completable(CompletableOnSubscribe onSubscribe) {
    this.onSubscribe = onSubscribe;
  }

  public static interface CompletableOnSubscribe extends Action1<Object> {}

  public static interface CompletableOperator extends Func1<Object, Object> {}

}

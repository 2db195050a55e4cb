/*
 * Process-wide publish/subscribe bus over a serialized PublishSubject. postEvent pushes any object
 * in. subscribe filters the stream by class, delivers on the Android main thread and files the
 * Disposable under an owner key; unregister later disposes that key's whole group. The single
 * instance is built lazily under synchronization through EventBusFactory. Subscribers see only
 * events posted after they subscribe.
 */
package com.cyrilio.jingcallshow.util;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.HashMap;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

/**
 * @describe rxjava构建eventbus
 */
public final class RxEventBus {

  public static final Companion Companion = new Companion();

  private static final Lazy lazyInstance = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED,
      EventBusFactory.INSTANCE);
  /**
   * Subscriptions are grouped by owner: its simple class name and identity hash.
   */
  private HashMap<String, CompositeDisposable> observers = new HashMap();
  /**
   * toSerialized lets postEvent be called from several threads without breaking the subject's
   * one-at-a-time delivery.
   */
  private final Subject<Object> mSubject = PublishSubject.create().toSerialized();

  RxEventBus() {

  }

  /**
   * Null handlers fall back to RxJava defaults: no-op for next and complete, and ON_ERROR_MISSING
   * for errors, which reports them to RxJavaPlugins.
   */
  private final <T> Disposable createObserver(Class<T> type, Consumer<T> onNext,
      Consumer<Throwable> onError, Action onComplete) {
    Disposable observer = this.getObserver(type)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(onNext != null ? onNext : Functions.<T>emptyConsumer(),
            onError != null ? onError : Functions.ON_ERROR_MISSING,
            onComplete != null ? onComplete : Functions.EMPTY_ACTION);
    return observer;
  }

  private final void addDisposable(Object any, Disposable disposable) {
    // For example, a MainActivity object with identity hash 12345 gets the key MainActivity@12345.
    // Later subscriptions from the same object join its existing group.
    String key = any.getClass().getSimpleName() + "@" + System.identityHashCode(any);
    if (this.observers.get(key) != null) {
      CompositeDisposable composite = this.observers.get(key);
      composite.add(disposable);
    } else {
      CompositeDisposable composite = new CompositeDisposable();
      composite.add(disposable);
      this.observers.put(key, composite);
    }

  }

  public final <T> Flowable<T> getObserver(Class<T> type) {
    // ofType drops events that are not instances of type, so asking for Object yields every event.
    // BUFFER queues events a slow subscriber has not taken yet.
    return this.mSubject.toFlowable(BackpressureStrategy.BUFFER).ofType(type);
  }

  public final void postEvent(Object event) {
    this.mSubject.onNext(event);
  }

  public final <T> void subscribe(Object any, Class<T> type, Consumer<T> onNext,
      Consumer<Throwable> onError, Action onComplete) {
    this.addDisposable(any, this.createObserver(type, onNext, onError, onComplete));
  }

  /**
   * Disposes every subscription registered for this owner.
   */
  public final void unregister(Object any) {
    // This key is built exactly as in addDisposable. A change to one must be made to both, or
    // owners are never found.
    String key = any.getClass().getSimpleName() + "@" + System.identityHashCode(any);
    if (this.observers.containsKey(key)) {
      CompositeDisposable composite = this.observers.get(key);
      if (composite != null) {
        composite.dispose();
      }

      // Removing the entry means a later subscribe from this owner gets a fresh
      // CompositeDisposable, because a disposed one would dispose anything added to it at once.
      this.observers.remove(key);
    }

  }

  public static final RxEventBus getInstance() {
    return Companion.getInstance();
  }

  public static final Lazy getLazyInstance() {
    return lazyInstance;
  }

  public static final class Companion {

    private Companion() {
    }

    public final RxEventBus getInstance() {
      return (RxEventBus) RxEventBus.getLazyInstance().getValue();
    }
  }
}

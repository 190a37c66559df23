/*
 * Tracks whether a RecyclerView is scrolling and reports reaching the top or bottom when scrolling
 * settles. The first addScrollListener call creates one RecyclerView.OnScrollListener, sets it on
 * the view, and has it forward every state change and scroll delta to all registered
 * ScrollStateListeners in order. attach registers a listener that updates the scrolling flag and
 * asks the EdgeChecker before calling the EdgeListener. With a listener set, setEdgeChecker must
 * therefore be called before the first idle event.
 */
package com.ixnotia.mobile.recyclerView;

import android.support.v7.widget.RecyclerView;
import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.List;

public class ScrollHelper {

  /**
   * Becomes true on any non-idle state and false on the next idle state.
   */
  private boolean scrolling;

  private EdgeChecker edgeChecker;

  private EdgeListener edgeListener;

  private List<ScrollStateListener> listeners;

  public void setEdgeChecker(EdgeChecker edgeChecker) {
    this.edgeChecker = edgeChecker;
  }

  public void setEdgeListener(EdgeListener edgeListener) {
    this.edgeListener = edgeListener;
  }

  public boolean isScrolling() {
    return scrolling;
  }

  public void attach(RecyclerView view) {
    addScrollListener(view, new ScrollStateListener() {
      @Override
      public void onScrollStateChanged(RecyclerView view,int newState) {
          // The AbsListView idle constant has the same value, 0, as RecyclerView's idle state.
          if(newState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
              scrolling = false;
              if (edgeListener == null) {
                  return;
              }
              // Top is checked before bottom. When every item fits on screen, both can hold and
              // both callbacks fire.
              notifyReachTop(view);
              notifyReachBottom(view);
          }else{
              scrolling = true;
          }
      }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        }

        private void notifyReachBottom(RecyclerView view) {
        if (edgeChecker.isAtBottom(view)) {
          edgeListener.onReachBottom(view);
        }
      }

      private void notifyReachTop(RecyclerView view) {
        if (edgeChecker.isAtTop(view)) {
          edgeListener.onReachTop(view);
        }
      }

    });
  }

  /**
   * Created only once. Later views passed to addScrollListener join the same list, but no listener
   * is set on them.
   */
  RecyclerView.OnScrollListener scrollListener;

  /**
   * A null listener is ignored.
   */
  public void addScrollListener(RecyclerView view, ScrollStateListener listener) {
    if (listener != null) {
      if (listeners == null) {
        listeners = new ArrayList<>();
      }
      listeners.add(listener);
      registerScrollListener(view);
    }
  }

  private void registerScrollListener(RecyclerView view) {
    if (scrollListener == null) {

      scrollListener = new RecyclerView.OnScrollListener() {
          @Override
          public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
              super.onScrollStateChanged(recyclerView, newState);
              for (ScrollStateListener l : listeners) {
                  l.onScrollStateChanged(recyclerView, newState);
              }
          }

          @Override
          public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
              super.onScrolled(recyclerView, dx, dy);
              for (ScrollStateListener l : listeners) {
                 l.onScrolled(recyclerView, dx, dy);
              }
          }

      };
      // setOnScrollListener replaces any listener previously set on the view this way.
      view.setOnScrollListener(scrollListener);
    }
  }



  public interface EdgeChecker {

    boolean isAtTop(RecyclerView view);

    boolean isAtBottom(RecyclerView view);

  }

}

/*
 * Wires the four navigation controls of the MainActivity layout to its tab handlers. inject looks
 * up each control by id in the source and gives it a debouncing click listener that calls
 * messages, favorites, map or settings on the target.
 */
package io.elteren.liana.tablet;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import io.elteren.liana.R;

public class MainActivity$$ViewInjector<T extends MainActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The last argument names the binding in the error that is raised when the layout lacks this
    // id, so a missing control fails at inject time rather than on first tap.
    view = finder.findRequiredView(source, R.id.navMessages, "method 'messages'");
    // Rapid repeated taps are collapsed, so one tap runs the handler once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.messages();
        }
      });
    view = finder.findRequiredView(source, R.id.navFavorites, "method 'favorites'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.favorites();
        }
      });
    view = finder.findRequiredView(source, R.id.navMap, "method 'map'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.map();
        }
      });
    view = finder.findRequiredView(source, R.id.btnSettings, "method 'settings'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.settings();
        }
      });
  }

  /**
   * Nothing to undo, because inject stores no views in fields of the target.
   */
  @Override public void reset(T target) {
  }
}

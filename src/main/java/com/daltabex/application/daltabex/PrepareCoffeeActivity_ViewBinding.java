/*
 * Connects the six slot views of PrepareCoffeeActivity to its fields and routes each view's clicks
 * to checkPermissions. The constructor looks up each view by id, casts it into the matching field,
 * keeps its own reference to the view and installs a debouncing click listener. unbind later uses
 * those references to detach the listeners and clears the activity's fields. A binding is
 * single-use: after unbind the target is null and a second call throws.
 */
package com.daltabex.application.daltabex;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.daltabex.application.R;

public class PrepareCoffeeActivity_ViewBinding implements Unbinder {
  private PrepareCoffeeActivity target;

  private View coffee1View;
  private View coffee2View;
  private View coffee3View;
  private View coffee4View;
  private View coffee5View;
  private View coffee6View;

  public PrepareCoffeeActivity_ViewBinding(PrepareCoffeeActivity target) {
    // With no explicit root, the views are searched under the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public PrepareCoffeeActivity_ViewBinding(final PrepareCoffeeActivity target, View source) {
    this.target = target;

    View view;
    // The lookup fails with the quoted description when the id is absent, so a layout missing any
    // of the six views fails at bind time rather than on first click.
    view = Utils.findRequiredView(source, R.id.ivCoffee1, "field 'ivCoffee1' and method 'checkPermissions'");
    target.ivCoffee1 = Utils.castView(view, R.id.ivCoffee1, "field 'ivCoffee1'", ImageView.class);
    // Kept apart from the activity's field so unbind can still reach the view after that field is
    // cleared.
    coffee1View = view;
    // The debouncing listener drops rapid repeat taps, so one tap starts one permission check.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.checkPermissions(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivCoffee2, "field 'ivCoffee2' and method 'checkPermissions'");
    target.ivCoffee2 = Utils.castView(view, R.id.ivCoffee2, "field 'ivCoffee2'", ImageView.class);
    coffee2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.checkPermissions(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivCoffee3, "field 'ivCoffee3' and method 'checkPermissions'");
    target.ivCoffee3 = Utils.castView(view, R.id.ivCoffee3, "field 'ivCoffee3'", ImageView.class);
    coffee3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.checkPermissions(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivCoffee4, "field 'ivCoffee4' and method 'checkPermissions'");
    target.ivCoffee4 = Utils.castView(view, R.id.ivCoffee4, "field 'ivCoffee4'", ImageView.class);
    coffee4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.checkPermissions(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivCoffee5, "field 'ivCoffee5' and method 'checkPermissions'");
    target.ivCoffee5 = Utils.castView(view, R.id.ivCoffee5, "field 'ivCoffee5'", ImageView.class);
    coffee5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.checkPermissions(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivCoffee6, "field 'ivCoffee6' and method 'checkPermissions'");
    target.ivCoffee6 = Utils.castView(view, R.id.ivCoffee6, "field 'ivCoffee6'", ImageView.class);
    coffee6View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.checkPermissions(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    PrepareCoffeeActivity target = this.target;
    // A null target marks a binding that was already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivCoffee1 = null;
    target.ivCoffee2 = null;
    target.ivCoffee3 = null;
    target.ivCoffee4 = null;
    target.ivCoffee5 = null;
    target.ivCoffee6 = null;

    // Each listener captures the activity, so removing it stops the view from keeping the activity
    // reachable.
    coffee1View.setOnClickListener(null);
    coffee1View = null;
    coffee2View.setOnClickListener(null);
    coffee2View = null;
    coffee3View.setOnClickListener(null);
    coffee3View = null;
    coffee4View.setOnClickListener(null);
    coffee4View = null;
    coffee5View.setOnClickListener(null);
    coffee5View = null;
    coffee6View.setOnClickListener(null);
    coffee6View = null;
  }
}

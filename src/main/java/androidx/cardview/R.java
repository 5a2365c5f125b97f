package androidx.cardview;

public final class R {
  private R() {
  }

  public static final class attr {
    public static final int cardBackgroundColor=0x7f040064,cardCornerRadius=0x7f040065,
    cardElevation=0x7f040066,
    cardMaxElevation=0x7f040067,cardPreventCornerOverlap=0x7f040068,cardUseCompatPadding=0x7f040069,
    cardViewStyle=0x7f04006a;

    private attr() {
    }

    public static final int contentPadding=0x7f0400cc,contentPaddingBottom=0x7f0400cd,
    contentPaddingLeft=0x7f0400ce,
    contentPaddingRight=0x7f0400cf,contentPaddingTop=0x7f0400d0;
  }

  public static final class color {
    public static final int cardview_dark_background=0x7f060033,
    cardview_light_background=0x7f060034,
    cardview_shadow_end_color=0x7f060035,cardview_shadow_start_color=0x7f060036;

    private color() {
    }
  }

  public static final class dimen {
    public static final int cardview_compat_inset_shadow=0x7f070057,
    cardview_default_elevation=0x7f070058,
    cardview_default_radius=0x7f070059;

    private dimen() {
    }
  }

  public static final class style {
    public static final int Base_CardView=0x7f11000e,CardView=0x7f1100c6,CardView_Dark=0x7f1100c7,
    CardView_Light=0x7f1100c8;

    private style() {
    }
  }

  public static final class styleable {
    public static final int CardView_android_minHeight=0x00000001,
    CardView_android_minWidth=0x00000000,CardView_cardBackgroundColor=0x00000002,
    CardView_cardCornerRadius=0x00000003,
    CardView_cardElevation=0x00000004,CardView_cardMaxElevation=0x00000005,
    CardView_cardPreventCornerOverlap=0x00000006,CardView_cardUseCompatPadding=0x00000007,
    CardView_contentPadding=0x00000008,CardView_contentPaddingBottom=0x00000009,
    CardView_contentPaddingLeft=0x0000000a,
    CardView_contentPaddingRight=0x0000000b,CardView_contentPaddingTop=0x0000000c;

    public static final int[] CardView=new int[]{16843071,16843072,2130968676,2130968677,2130968678,2130968679,2130968680,2130968681,2130968780,2130968781,2130968782,2130968783,2130968784};

    private styleable() {
    }
  }
}

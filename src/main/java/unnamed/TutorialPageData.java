/*
 * Immutable tutorial page made through a reusable Builder. The setters chain, and build copies the
 * values into a page and then clears them, so one builder can produce page after page.
 */
package unnamed;

/** One page of a tutorial: its title, its text and an optional picture. */
public final class TutorialPageData {
  public final String title;
  public final String text;
  public final int imageResId;

  TutorialPageData(Builder builder) {
    title = builder.title;
    text = builder.text;
    imageResId = builder.imageResId;
  }

  /** Collects a page's values; {@link #build} hands out the page and starts the next afresh. */
  public static final class Builder {
    String title;
    String text;
    int imageResId;

    public Builder setTitle(String title) {
      this.title = title;
      return this;
    }

    public Builder setText(String text) {
      this.text = text;
      return this;
    }

    public Builder setImageResId(int imageResId) {
      this.imageResId = imageResId;
      return this;
    }

    public TutorialPageData build() {
      TutorialPageData page = new TutorialPageData(this);
      title = null;
      text = null;
      // 0 is never a valid resource id, so a page built without setImageResId carries no picture.
      imageResId = 0;
      return page;
    }
  }
}

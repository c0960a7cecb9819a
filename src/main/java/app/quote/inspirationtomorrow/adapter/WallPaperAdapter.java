package app.quote.inspirationtomorrow.adapter;

/**
 * The type of ContentFragment's unused mAdapter field; nothing creates or calls it.
 */
public class WallPaperAdapter {
}

package app.group.ui;

public class DiscoverAdListener extends d.b.b.c.a.b_2 {
    /**
     * Both overridden callbacks are empty, and the holder argument is not kept.
     */
    public DiscoverAdListener(DiscoverDetailAdapter holder) {
    }

    @Override
    public void d() {
    }

    @Override
    public void o() {
    }
}

package app.group.ui;

/**
 * Both overridden callbacks are empty, and the adapter argument is not kept.
 */
public class HomeAdListener extends d.b.b.c.a.b_2 {
    public HomeAdListener(HomeAdapter homeAdapter) {
    }

    @Override
    public void d() {
    }

    @Override
    public void o() {
    }
}

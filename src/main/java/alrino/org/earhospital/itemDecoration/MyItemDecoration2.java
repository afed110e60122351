package alrino.org.earhospital.itemDecoration;

/**
 * Wider gaps between the cards of a three-column menu.
 */
public class MyItemDecoration2 extends MyItemDecoration3 {

    public MyItemDecoration2() {
        super(10);
    }
}

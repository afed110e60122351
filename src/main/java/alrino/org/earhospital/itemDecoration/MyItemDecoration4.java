package alrino.org.earhospital.itemDecoration;

/**
 * Gaps between the waste-type buttons of a three-column grid.
 */
public class MyItemDecoration4 extends MyItemDecoration3 {

    public MyItemDecoration4() {
        super(8);
    }
}

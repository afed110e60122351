/*
 * Single-method callback taking an item position and a showDialog flag.
 */
package alrino.org.earhospital.util;

public interface IAdapterClick {
    void onItemClick(int position, boolean showDialog);
}

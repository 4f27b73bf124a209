/*
 * Callback with a single no-argument onclick method for a click.
 */
package cn.ixravan.myinterface;

public interface HomeClickListener {
	public void onclick();
}

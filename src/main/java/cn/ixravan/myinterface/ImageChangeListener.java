/*
 * Callback that reports a change to a new int position through onChange.
 */
package cn.ixravan.myinterface;

public interface ImageChangeListener {
	public void onChange(int position);
}

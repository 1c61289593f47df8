/*
 * Named event that also carries the object which raised it.
 */
package d.a.event;

import app.util.NamedMap;

public class TriggerEvent extends NamedMap
{
	public Object sender;

	public TriggerEvent(Object sender, String name)
	{
		super(name);
		this.sender = sender;
	}
}

/*
 * Exposes the shell command fuji:setStatus, whose overloads forward messages or a progress value
 * to the referenced status service.
 */
package com.prividex.fuji.osgi.commands.setstatus;

import com.prividex.fuji.osgi.status.api.IStatusService;

import java.io.IOException;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

@Component(
	service = SetStatusCommand.class,
	immediate = true,
	property = {
		"osgi.command.scope=fuji",
		"osgi.command.function=setStatus"
	}

)
public class SetStatusCommand {
	// A field reference is mandatory and static by default, so this command activates only after a
	// status service is bound.
	@Reference
	private IStatusService application;

	public void setStatus(String msg) throws IOException {
		application.setPermanentStatus(msg);
	}
	// Permanent text is set before transient text.
	public void setStatus(String permMsg, String tempMsg) throws IOException {
		application.setPermanentStatus(permMsg);
		application.setTransientStatus(tempMsg);
	}
	public void setStatus(double percent) {
		application.setProgress(percent);
	}
}

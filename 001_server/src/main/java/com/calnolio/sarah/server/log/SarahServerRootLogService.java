/*
 * Points the shared root log service's stage-log directory at SarahPathes' actor log directory,
 * converted to a File.
 */
package com.calnolio.sarah.server.log;

import com.calnolio.sarah.server.misc.SarahPathes;
import com.calnolio.sarah.shared.log.AbstractRootLogService;

import java.io.File;

/**
 * A logging service for Sarah Server activities
 */
public class SarahServerRootLogService extends AbstractRootLogService
{
	protected File getStageLogDirectory()
	{
		return SarahPathes.getInstance().getActorLogDir().toFile();
	}
}

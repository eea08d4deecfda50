/*
 * Receives the result of processing one message together with its log record, its trace and the
 * message itself; it may throw IOException when writing fails.
 */
package msh.app.lib.log.iface;

import java.io.IOException;

import msh.app.lib.Message;
import msh.app.lib.MilterHandlerStatus;
import msh.app.lib.log.MessageLogDto;
import msh.lib.base.iface.IContext;

public interface IMessageLogger {
    void flush(IContext context, MilterHandlerStatus status, MessageLogDto messageLogDto,
               IMessageProcessingTrace trace, Message message) throws IOException;
}

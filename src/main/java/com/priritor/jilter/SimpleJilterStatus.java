/*
 * Reply status that carries only a numeric code; sending it writes one packet with that code and a
 * null data argument to the given channel.
 */
package com.priritor.jilter;

import com.priritor.jilter.internal.JilterServerPacketUtil;

import java.io.IOException;
import java.nio.channels.WritableByteChannel;

class SimpleJilterStatus extends JilterStatus {

	private int status = 0;

	protected SimpleJilterStatus(final int status) {
		this.status = status;
	}

	@Override
	public void sendReplyPacket(final WritableByteChannel writeChannel) throws IOException {
		JilterServerPacketUtil.sendPacket(writeChannel, status, null);
	}
}

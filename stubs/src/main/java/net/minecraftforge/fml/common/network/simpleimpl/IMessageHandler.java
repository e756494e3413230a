// Stand-in for FML's IMessageHandler, written from this project's calls: handles a received
// message (a returned message is sent back).
package net.minecraftforge.fml.common.network.simpleimpl;

public interface IMessageHandler<REQ extends IMessage, REPLY extends IMessage> {

    REPLY onMessage(REQ message, MessageContext ctx);
}

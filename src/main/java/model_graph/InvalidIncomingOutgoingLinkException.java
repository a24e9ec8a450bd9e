/*
 * Package-private ModelGraphException subtype that only carries a message, used for an invalid
 * incoming or outgoing link.
 */
package model_graph;

class InvalidIncomingOutgoingLinkException extends ModelGraphException
{
    public InvalidIncomingOutgoingLinkException(String message)
    {
        super(message);
    }
}

/*
 * Package-private ModelGraphException subtype that only carries a message, used for a merged link
 * forming a loop.
 */
package model_graph;

class LoopedMergedLinkException extends ModelGraphException
{
    public LoopedMergedLinkException(String message)
    {
        super(message);
    }
}

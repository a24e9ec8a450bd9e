/*
 * Package-private ModelGraphException subtype that only carries a message, used for a badly merged
 * link.
 */
package model_graph;

class BadlyMergedLinkException extends ModelGraphException
{
    public BadlyMergedLinkException(String message)
    {
        super(message);
    }
}

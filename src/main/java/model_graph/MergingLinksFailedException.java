/*
 * Package-private ModelGraphException subtype that only carries a message, used when merging links
 * fails.
 */
package model_graph;

class MergingLinksFailedException extends ModelGraphException
{
    public MergingLinksFailedException(String message)
    {
        super(message);
    }
}

/*
 * Package-private ModelGraphException subtype that only carries a message, used for an unsorted
 * link group.
 */
package model_graph;

class LinkGroupNotSortedException extends ModelGraphException
{
    public LinkGroupNotSortedException(String message)
    {
        super(message);
    }
}

/*
 * Package-private ModelGraphException subtype that only carries a message, used for a badly
 * defined NAVTEQ node.
 */
package model_graph;

class BadlyDefinedNavteqNodeException extends ModelGraphException
{
    public BadlyDefinedNavteqNodeException(String message)
    {
        super(message);
    }
}

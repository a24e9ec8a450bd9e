/*
 * Package-private ModelGraphException subtype that only carries a message, used when network
 * creation fails.
 */
package model_graph;

class CreateNetworkException extends ModelGraphException
{
    public CreateNetworkException(String message)
    {
        super(message);
    }
}

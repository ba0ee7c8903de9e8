package obsatra;

/**
 * Told by AdManager when it has no banner to draw.
 */
public interface AdListener {

	void onIdle();
}

/*
 * Queues medusa events for upload. report hands enabled events to a single background thread,
 * which stores them, reads back everything still stored, sorts it and sends it in batches of 50
 * through MedusaClient. A batch that is sent clears stored events up to its last event's time, so
 * unsent events stay in MedusaEventStore for the next report call.
 */
package co.dornevex.vader.medusa;

import co.dornevex.vader.medusa.event.MedusaEvent;
import co.dornevex.vader.medusa.store.MedusaEventStore;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class MedusaService {
    private final MedusaEventStore _store;
    private final Executor _executor = Executors.newSingleThreadExecutor();
    private final MedusaClient _medusaClient;
    private static final int BATCH_SIZE = 50;

    public MedusaService(MedusaEventStore store, MedusaClient medusaClient) {
        _store = store;
        _medusaClient = medusaClient;
    }

    public void report(MedusaEvent event) {
        // Disabled events are dropped here and never reach the store.
        if (event.isEnabled()) {
            reportAll(Collections.singletonList(event));
        }

    }

    private void reportAll(final List<MedusaEvent> events) {
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                // Locking on the class rather than the instance stops two MedusaService objects
                // from interleaving their store reads and deletes.
                synchronized (MedusaService.class) {
                    _store.addAll(events);
                    List<MedusaEvent> eventList = _store.getAll();
                    Collections.sort(eventList);

                    MedusaProperty property = new MedusaProperty();
                    // Example: 120 stored events become batches of 50, 50 and 20; if the second
                    // batch fails, only the first is cleared and the loop ends.
                    List<List<MedusaEvent>> eventBatchList = Lists.partition(eventList, BATCH_SIZE);
                    // Stop at the first failed batch so later events stay stored for the next attempt
                    for (List<MedusaEvent> eventBatch : eventBatchList) {
                        if (!processBatch(property, eventBatch)) {
                            break;
                        }
                    }
                }
            }
        });
    }

    private boolean processBatch(MedusaProperty property, List<MedusaEvent> eventBatch) {
        MedusaRequest request = new MedusaRequest(eventBatch, property);
        boolean success = sendRequest(request);
        if (success) {
            // Lists.partition never yields an empty batch, so this last element always exists.
            MedusaEvent event = eventBatch.get(eventBatch.size() - 1);
            _store.removeAllBefore(event.getEventTime());
        }

        return success;
    }

    private boolean sendRequest(MedusaRequest request) {
        return _medusaClient.send(request);
    }
}

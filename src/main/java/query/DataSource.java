package query;

import filter.QueryParams;
import model.AppDataUsage;

import java.util.List;

/**
 * A source of per-application traffic figures.
 */
public interface DataSource {

    void refresh();

    List<AppDataUsage> fetchItems(long baselineTimestamp, QueryParams.SortOrder sortOrder, String networkFilter,
                                  String subscriberIdFilter);
}

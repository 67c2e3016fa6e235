package standin;

import org.hibernate.resource.jdbc.spi.StatementInspector;

/**
 * Stand-in part for SQL Server: H2 cannot parse the T-SQL hint OPTION (MAXRECURSION n), so this
 * Hibernate StatementInspector drops it before the statement reaches H2. Nothing else changes.
 * Named in stubs/standin.properties only.
 */
public class MaxRecursionHintRemover implements StatementInspector {

    private static final long serialVersionUID = 1L;

    @Override
    public String inspect(String sql) {
        return sql.replaceAll("(?i)\\s*OPTION\\s*\\(\\s*MAXRECURSION\\s+\\d+\\s*\\)", "");
    }
}

CREATE OR REPLACE PROCEDURE mydb.admin.sp_load(INTEGER)
RETURNS INTEGER
LANGUAGE NZPLSQL AS
BEGIN_PROC
DECLARE
    v_rows INTEGER;
    r RECORD;
BEGIN AUTOCOMMIT ON
    INSERT INTO sales_fact (sale_id) SELECT NEXT VALUE FOR sale_seq FROM stage_rows WHERE id > 2 ** 3;
    v_rows := ROW_COUNT;
    FOR r IN SELECT sale_id FROM sales_fact LOOP
        DELETE FROM stage_rows WHERE id = r.sale_id;
    END LOOP;
    RETURN v_rows;
END;
END_PROC;

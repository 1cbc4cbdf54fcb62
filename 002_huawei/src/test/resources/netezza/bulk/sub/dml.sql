INSERT INTO sales_fact (sale_id, store_id) SELECT NEXT VALUE FOR sale_seq, id FROM stage_rows;
SELECT sale_id, sold_at - DATE '2020-01-01' AS age, translate(note, 'ab', 'xy') FROM sales_fact WHERE note = 'a';
GROOM TABLE sales_fact RECORDS ALL;
SELECT id FROM t1; SELECT id FROM t2; SELECT id
FROM t3;

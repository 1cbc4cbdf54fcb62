-- sales tables
CREATE TABLE sales_fact (
    sale_id BIGINT NOT NULL,
    store_id BYTEINT,
    sold_at DATETIME
)
DISTRIBUTE ON (sale_id)
ORGANIZE ON (sold_at);
CREATE TABLE sales_copy AS SELECT sale_id FROM mydb..sales_fact DISTRIBUTE ON RANDOM;
CREATE SEQUENCE sale_seq AS INTEGER START WITH 1;
CREATE VIEW v_sales AS SELECT sale_id, store_id FROM sales_fact;

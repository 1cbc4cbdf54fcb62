-- orders of the day
CREATE SET TABLE sales.orders ,NO FALLBACK
( order_id INTEGER NOT NULL,
  cust_name VARCHAR(50) TITLE 'Customer',
  amount DECIMAL(12,2) COMPRESS 0,
  order_dt DATE FORMAT 'YYYY-MM-DD' )
UNIQUE PRIMARY INDEX ( order_id );
CREATE MULTISET VOLATILE TABLE vt (order_id INTEGER, amount DECIMAL(12,2))
PRIMARY INDEX (order_id) ON COMMIT PRESERVE ROWS;
INS INTO sales.orders (order_id, amount) SEL order_id, amount FROM vt;
SEL cust_name, amount FROM sales.orders
QUALIFY ROW_NUMBER() OVER (PARTITION BY cust_name ORDER BY amount DESC) = 1;
SELECT TOP 10 order_id FROM sales.orders ORDER BY amount DESC;
UPD o FROM sales.orders o, vt v SET amount = v.amount WHERE o.order_id = v.order_id;
REPLACE VIEW sales.v_orders AS SELECT order_id FROM sales.orders;
CREATE TYPE money_t AS DECIMAL(10,2) FINAL;
SELECT CAST(amount AS money_t) FROM sales.orders;
HELLO WORLD;
